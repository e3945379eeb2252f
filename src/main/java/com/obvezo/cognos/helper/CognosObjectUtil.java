/*
 * Groups a flat list of repository objects into a tree under a nameless root holding Public
 * Folders and My Folders nodes. Each object's parent path is cut from its full search path and
 * looked up in a map keyed by full path. Missing ancestors are created and placed first,
 * recursively, so an object is attached only when its chain reaches a known node.
 */
package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Example Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class CognosObjectUtil {

	public static CognosObject constructCognosObjectTree(CognosConnection connect,List<CognosObject> objects,boolean containsEmptyFolder){
		CognosObject root       = new CognosObject(connect,null,null,"content","folder");
		CognosObject publicRoot = new CognosObject(connect,"/content","/Public Folders","Public Folders","folder");
		CognosObject myRoot    = new CognosObject(connect,connect.getLogon().getMyFolderSearchPath(),"/My Folders","My Folders","folder");
		root.addChild(publicRoot);
		root.addChild(myRoot);
		// Full search path to tree node; addObject2Tree reads and fills it.
		Map<String,CognosObject> lastChilds = new HashMap<String,CognosObject>();
		lastChilds.put(publicRoot.getObjPath(), publicRoot);
		lastChilds.put(myRoot.getObjPath(), myRoot);
		for(CognosObject tempObject : objects){
			addObject2Tree(connect,tempObject,root,lastChilds);
		}
		if(!containsEmptyFolder){
			if(publicRoot.getChilds().size() == 0){
				root.removeChild(publicRoot);
			}
			if(myRoot.getChilds().size() == 0){
				root.removeChild(myRoot);
			}
		}
		return root;
	}
	private static String getParentPath(CognosObject object){
		String path = object.getObjPath();
		if(path.endsWith("]")){
			String quote = path.substring(path.length() - 2,path.length() - 1);
			String tempPath = path.substring(0,path.length() - 2);
			int quoteIndex = tempPath.lastIndexOf(quote);
			if(quoteIndex > 0){
				tempPath = tempPath.substring(0,quoteIndex);
				int parentIndex = tempPath.lastIndexOf("/");
				if(parentIndex > 0){
					tempPath = tempPath.substring(0, parentIndex);
				}
			}else{
				tempPath = null;
			}
			return tempPath;
		}
		
		return null;
	}
	private static void addObject2Tree(CognosConnection connect, CognosObject object, CognosObject root,Map<String,CognosObject> lastChilds){
		String parentPath = getParentPath(object);
		if(parentPath == null){
			return;
		}
		CognosObject parent = lastChilds.get(parentPath); 
		// An unknown parent is built from its path and placed first.
		if(parent == null){
			parent = new CognosObject(connect,parentPath);
			addObject2Tree(connect,parent,root,lastChilds);
		}
		
		// Read again because the recursion may have registered it; if not, the object stays out of
		// the tree.
		parent = lastChilds.get(parentPath);
		if(parent != null){
			parent.addChild(object);
			lastChilds.put(object.getObjPath(), object);
		}
	}
	

	
}
