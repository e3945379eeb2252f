package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosPropEnum;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.BaseClassWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * 
 * Cognos repository Object Helper class, Make 'common properties' operations easy to use.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Example Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class CognosObject {
	
	public class CognosObjectType{
		
		public static final int OBJ_TYPE_UNKNOWN       = 0;
		public static final int OBJ_TYPE_FOLDER        = 1;
		public static final int OBJ_TYPE_PACKAGE       = 2;
		public static final int OBJ_TYPE_MODEL         = 3;
		public static final int OBJ_TYPE_REPORT        = 4;
		public static final int OBJ_TYPE_MODEL_VIEW    = 5;
		public static final int OBJ_TYPE_PACKAGECONFIG = 6;
		public static final int OBJ_TYPE_NAMESPACE     = 7;
		public static final int OBJ_TYPE_REPORTVIEW    = 8;
		public static final int OBJ_TYPE_QUERY         = 9;
		public static final int OBJ_TYPE_ANALYSIS      = 10;
		public static final int OBJ_TYPE_TOTAL         = 11;
		
		public static final String OBJ_TYPE_DESC_DEFAULT       = "*";
		public static final String OBJ_TYPE_DESC_FOLDER        = "folder";
		public static final String OBJ_TYPE_DESC_PACKAGE       = "package";
		public static final String OBJ_TYPE_DESC_MODEL         = "model";
		public static final String OBJ_TYPE_DESC_REPORT        = "report";
		public static final String OBJ_TYPE_DESC_MODEL_VIEW    = "modelView";
		public static final String OBJ_TYPE_DESC_PACKAGECONFIG = "packageConfiguration";
		public static final String OBJ_TYPE_DESC_NAMESPACE     = "namespace";
		public static final String OBJ_TYPE_DESC_REPORTVIEW    = "reportView";
		public static final String OBJ_TYPE_DESC_QUERY         = "query";
		public static final String OBJ_TYPE_DESC_ANALYSIS      = "analysis";
		
	}
	
	
	private CognosConnection connect = null;
	
	/**
	 * Full cognos path for object
	 * 
	 * ''/content/folder[@name='folder']/folder[@name='GoSales']/folder[@name='report']/report[@name='ApprovedOrderDetail(FR)']/model[@name='GoSalesAnalysis']''
	 */
	private String objFullpath = null;
	
	/**
	 * Simple path for object.
	 * 
	 * ''/Public Folders/GoSales/report/ApprovedOrderDetail''
	 */
	private String objSimplepath = null;
	
	/**
	 * Object name
	 */
	private String objName = null;
	
	/**
	 * Object type description
	 */
	private String objType = null;
	
	private List<CognosObject> childs = new ArrayList<CognosObject>(); 
	
	
	/**
	 * Public Constructor
	 * @param connection	CognosConnect Instance
	 * @param fullPath		FullPath or SimplePath for Cognos Object. See {@link #objFullpath}  
	 */
	public CognosObject(CognosConnection connection,String fullPath){
		
		this.connect = connection;
		
		if(fullPath != null){
			if(fullPath.startsWith("/Public Folders") || fullPath.startsWith("/My Folders")){
				this.objSimplepath = fullPath;
			} else if (fullPath.startsWith("/content") || fullPath.startsWith("CAMID(")){
				this.objFullpath = fullPath;
			}
		}
		
	}
	
	/**
	 * Public Constructor
	 * 
	 * @param connection		CognosConnect Instance
	 * @param fullPath			FullPath for Cognos Object. See {@link #objFullpath}
	 * @param SimplePath		SimplePath for Cognos Object. See {@link #objSimplepath}
	 * @param objDescripion		Object name
	 * @param objTypeDescription	Object type description 
	 */
	public CognosObject(CognosConnection connection,String fullPath,String SimplePath,String objDescripion,String objTypeDescription){
		
		this.connect = connection;
		
		this.objFullpath = fullPath;
		this.objSimplepath = SimplePath;
		this.objName = objDescripion;
		this.objType = objTypeDescription;
		
	}
	
	/**
	 * Get Cognos Object Path,
	 * 
	 * Parse SimplePath to FullPath
	 * @return		FullPath for Cognos Object. See {@link #objFullpath}
	 */
	public String getObjPath(){
		
		if(objFullpath !=  null && objFullpath.length() > 0){
			// if fullpath not null,return the fullpath.
			return objFullpath;
		}
		
		// if fullpath is null, try to get object path from simplepath.
		if(objSimplepath != null){
			// Parse SimplePath To FullPath
			objFullpath = getSearchPathTemplate(objSimplepath);
			List<BaseClassWrapper> list = getBaseClassWrappers();
			if(list.size() > 0){
				objFullpath = list.get(0).getSearchPath();
			}else{
				// if simple path error, return an empty path.
				objFullpath = "";
			}
		}
		
		return objFullpath;
		
	}
	
	/**
	 * Get created Full cognos original path for object
	 * @return Full cognos original path
	 */
	public String getOrgFullPath(){
		return objFullpath;
	}

	/**
	 * Get created simple original path for object
	 * @return Simple cognos original path
	 */
	public String getOrgSimplePath(){
		return objSimplepath;
	}
	
	/**
	 * Set simple Path
	 */
	public void setObjSimplePath(String path){		
		
		objSimplepath = path;
		
	}
	
	/**
	 * Get Cognos Object Path
	 * 
	 * Parse FullPath to SimplePath
	 * @return		SimplePath for Cognos Object. See {@link #objSimplepath}
	 */
	public String getObjSimplePath(){
		if(objSimplepath != null && objSimplepath.length() > 0){
			return objSimplepath;
		}
		String patternChild = "[@name=";
		String patternMyFolder = "folder[@name='My Folders'";
		String Path = getObjPath();
		// from fullpath to simplepath
		if(Path.startsWith("/content")){
			Path = Path.substring("/content".length());
			objSimplepath = "/Public Folders";
		}else if (Path.startsWith("CAMID(")){
			int index = Path.indexOf(patternMyFolder);
			Path = Path.substring(index + patternMyFolder.length());
			objSimplepath = "/My Folders";
		}
		
		String folderName;  // path segment	
	  
	    int patternPos  = Path.indexOf(patternChild);
	    
	    while (patternPos > 0){
		final char qChar;
		Path  = Path.substring(patternPos + patternChild.length());
		qChar = Path.charAt(0);
		Path  = Path.substring(1);
		patternPos = Path.indexOf(qChar);
		folderName = Path.substring(0, patternPos);  // Path segment value is found
		Path  = Path.substring(patternPos);
		if(folderName.charAt(0) == '"'){
			folderName = "'"+folderName+"'"; 
		}else if(folderName.charAt(0) == '\''){
			folderName = "\""+folderName+"\""; 
		}else{
			if(folderName.contains("/")){
				// 'name' include '/'
				folderName = "\""+folderName+"\""; 
			}
		}
		objSimplepath = objSimplepath + "/" ;
		objSimplepath = objSimplepath + folderName;
		
		patternPos  = Path.indexOf(patternChild);
	    }
	  
		return objSimplepath;
		
	}

	/**
	 * Get Cognos Object Name
	 * @return		Cognos Object Name.
	 */
	public String getObjName() {
		
		if(objName != null){
			return objName;
		}
		
		if(objFullpath != null && connect != null){
			String path = objFullpath;
			if(path.endsWith("]")){
				// Content Path. 
				String quote = path.substring(path.length() - 2,path.length() - 1);
				String tempPath = path.substring(0,path.length() - 2);
				int lastPivotIndex = tempPath.lastIndexOf(quote);
				if(lastPivotIndex > 0){
					objName = tempPath.substring(lastPivotIndex +1);
				}
			}
		}
		
		return objName;
	}

	/**
	 * Get Cognos Object Type. See {@link CognosObjectType}
	 * @return
	 */
	public int getObjType(){
		if(objType == null){
			this.getObjTypeDescribe();
		}
		return objType == null ? CognosObjectType.OBJ_TYPE_UNKNOWN : getType(objType);
	}

	/**
	 * Get Cognos Object Type Description. See {@link CognosObjectType}
	 * @return
	 */
	public String getObjTypeDescribe() {
		
		if(objType != null){
			return objType;
		}
		
		if(getObjPath() == null){
			return objType;
		}
		
		objType = getObjTypeFromPath();
		return objType;
	}
	
	/**
	 * Get Type Describrion by type int.
	 * @param type	Type Int. See {@link CognosObjectType}.
	 * @return		Type Describrion
	 */
	public static String getTypeDescribe(int type){
		String typeDescribe = null;
		
		switch(type){
		case CognosObjectType.OBJ_TYPE_UNKNOWN:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_DEFAULT;
			break;
		case CognosObjectType.OBJ_TYPE_FOLDER:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_FOLDER;
			break;
		case CognosObjectType.OBJ_TYPE_PACKAGE:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_PACKAGE;
			break;
		case CognosObjectType.OBJ_TYPE_MODEL:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_MODEL;
			break;
		case CognosObjectType.OBJ_TYPE_REPORT:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_REPORT;
			break;
		case CognosObjectType.OBJ_TYPE_MODEL_VIEW:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_MODEL_VIEW;
			break;
		case CognosObjectType.OBJ_TYPE_PACKAGECONFIG:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_PACKAGECONFIG;
			break;
		case CognosObjectType.OBJ_TYPE_NAMESPACE:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_NAMESPACE;
			break;
		case CognosObjectType.OBJ_TYPE_REPORTVIEW:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_REPORTVIEW;
			break;	
		case CognosObjectType.OBJ_TYPE_QUERY:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_QUERY;
			break;
		case CognosObjectType.OBJ_TYPE_ANALYSIS:
			typeDescribe = CognosObjectType.OBJ_TYPE_DESC_ANALYSIS;
			break;			
		default:
			typeDescribe = null;
		}
		
		return typeDescribe;
	}
	
	/**
	 * Get Type int by describion.
	 * @param typeName
	 * @return
	 */
	public static int getType(String typeName){
		
		int type = CognosObjectType.OBJ_TYPE_UNKNOWN;
		
		if(typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_FOLDER)){
			type = CognosObjectType.OBJ_TYPE_FOLDER;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_PACKAGE)){
			type = CognosObjectType.OBJ_TYPE_PACKAGE;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_MODEL)){
			type = CognosObjectType.OBJ_TYPE_MODEL;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_REPORT)){
			type = CognosObjectType.OBJ_TYPE_REPORT;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_MODEL_VIEW)){
			type = CognosObjectType.OBJ_TYPE_MODEL_VIEW;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_PACKAGECONFIG)){
			type = CognosObjectType.OBJ_TYPE_PACKAGECONFIG;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_NAMESPACE)){
			type = CognosObjectType.OBJ_TYPE_NAMESPACE;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_REPORTVIEW)){
			type = CognosObjectType.OBJ_TYPE_REPORTVIEW;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_QUERY)){
			type = CognosObjectType.OBJ_TYPE_QUERY;
		}else if (typeName.equalsIgnoreCase(CognosObjectType.OBJ_TYPE_DESC_ANALYSIS)){
			type = CognosObjectType.OBJ_TYPE_ANALYSIS;
		}
		
		return type;
		
	}

    
	/**
	 * Check if Cognos Object exist in Cognos backend.
	 * 
	 * @return	Is Cognos Object exist.
	 */
	public boolean isObjectExist(){
		
		boolean fullpathNULL   = (objFullpath == null) || (objFullpath.length() == 0);
		boolean simplepathNULL = (objSimplepath == null) || (objSimplepath.length() == 0);
		if(fullpathNULL && simplepathNULL){
			return false;
		}				
		if(objFullpath == null || objFullpath.length() == 0){
			String tempObjPath = getObjPath();
			if(tempObjPath.length() == 0){
				return false;
			}else{
				return true;
			}
		}else{
			List<BaseClassWrapper> ref = getBaseClassWrappers();
			if(ref.size() == 1){
				return true;
			}else{
				connect.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);			
				return false;
			}
			
		}
		
	}
	
	/**
	 * Check if Object Type Valid. See {@link CognosObjectType}
	 * @param objType
	 * @return	Is Object Type Valid
	 */
	public static boolean isValidObjectType(int objType){
		if(objType >= CognosObjectType.OBJ_TYPE_UNKNOWN && objType < CognosObjectType.OBJ_TYPE_TOTAL){
			return true;
		}
		return false;
	}
		
	/**
	 * Get BaseClass Wrapper object that presenting this Cognos Object
	 * @return
	 */
	public BaseClassWrapper getObjectBaseClassWrapper(){
		List<BaseClassWrapper> localRefs = getBaseClassWrappers();
		if(localRefs.size() > 0){
			return localRefs.get(0);
		}
		return null;
	}
	
	/**
	 * Query cognos repository get back a list of BaseClass Wrapper objects.
	 * If error occurs while query, a exception will throw and make this function return an empty list.
	 * @return	A BaseClassWrapper List.
	 */
	private List<BaseClassWrapper> getBaseClassWrappers(){
		
		List<BaseClassWrapper> returnList = new ArrayList<BaseClassWrapper>();
		try{
			
			List<CognosPropEnum> props = new ArrayList<CognosPropEnum>();
			props.add(CognosPropEnum.searchPath);
			props.add(CognosPropEnum.defaultName);
	
			returnList = connect.getCMServiceWrapper().runQuery(
					objFullpath, props);	
		} catch(Exception e) {
			CognosLogUtil.writeErrorLog(e);
			connect.setErrorInfo(ErrorCode.OBJ_QUERY_FAIL, e.getMessage());
			return returnList;
		}
		
		return returnList;
	}
	
	/**
	 * Get Cognos Object Type from Cognos FullPath.
	 * @return
	 */
	private String getObjTypeFromPath(){

		String objPath = null;
		if(objFullpath.endsWith("]")){
			String quote = objFullpath.substring(objFullpath.length() - 2,objFullpath.length() - 1);
			String tempPath = objFullpath.substring(0,objFullpath.length() - 2);
			int quoteIndex = tempPath.lastIndexOf(quote);
			if(quoteIndex > 0){
				objPath = tempPath.substring(0,quoteIndex);
				int BracketIndex = objPath.lastIndexOf("[");
				if(BracketIndex > 0){
					objPath = objPath.substring(0, BracketIndex);
					int typeIndex = objPath.lastIndexOf("/");
					if(typeIndex > 0){
						objPath = objPath.substring(typeIndex + 1);
					}
				}
			}
			
		}
		
		return objPath;
		
	}
	
	
	/**
	 * Parse Simple Path to Full Path.
	 * @param simpleSearchPath
	 * @return
	 */
	private String getSearchPathTemplate(String simpleSearchPath) {
	    final String   XPATH1          = "*[@name='";
	    final String   XPATH1_DQ       = "*[@name=\"";
	    final String   XPATH2          = "/";
	    final String   XPATH3          = "']/";
	    final String   XPATH3_DQ       = "\"]/";
	    final String   searchPathRoot  = "/content"; 
	    final String   patternPublic   = "/Public Folders"; 
	    final String   patternMyFolder = "/My Folders"; 
	    CognosObjectSplitInformation partsPath   = new CognosObjectSplitInformation(); 
	    String   path      = simpleSearchPath;   // rest of simple search path
	    String   custRoot  = "";   // customer content root search path 
	    String   userName  = "";   // search path of the user's 'My Folders'
	    String   xPath     = "";   // converted simple cognos object search path
	    String   xPart     = "";   // converted part of simple search path

	    if (path.toLowerCase().startsWith(patternPublic.toLowerCase())){
	      if(path.equalsIgnoreCase(patternPublic)){
	    	  // Null XPath.
	    	  path = "";
	      }else{
	    	  path = path.substring(patternPublic.length() + 1);
	      }
	      custRoot = searchPathRoot + XPATH2;
	    }else if(path.toLowerCase().startsWith(patternMyFolder.toLowerCase())){
	    	userName = connect.getLogon().getMyFolderSearchPath();
	    	if(path.equalsIgnoreCase(patternMyFolder)){
		    	  // Null XPath.
		    	  path = "";
		    }else{
		    	  path = path.substring(patternMyFolder.length() + 1);
		    }
	    	custRoot = userName + XPATH2;
	    }

	    while (splitPath(path, partsPath)){
	    	
	    	if(partsPath.name.contains("'")){
	    		xPart = XPATH1_DQ + partsPath.name;
	    		xPart += XPATH3_DQ;
	    	}else{
	    		xPart = XPATH1 + partsPath.name;
	    		xPart += XPATH3;
	    	}
	    	
	    	xPath = xPart + xPath;
	    	path  = partsPath.parent;
	    }
	    if (path.length() > 0){
	    	// deal "'" vs '"'
	    	if(path.contains("\"")&&path.contains("'") && (path.charAt(0) == '\'' || path.charAt(0) == '"') ){
	    		path = path.substring(1, path.length() - 1);
	    	}
	    	
	    	if(path.contains("'")){
	    		xPart = XPATH1_DQ + path;
	    		xPart += XPATH3_DQ;
	    	}else{
	    		xPart = XPATH1 + path;
	    		xPart += XPATH3;
	    	}

	    	
	    }
	    xPath = xPart + xPath;

	    xPath = custRoot + xPath;
	    xPath = trimPath(xPath);
	    return xPath;
	}
	
	/**
	 * Split string path based on pattern and write the matched information to partsPath.
	 * @param path			Source Path
	 * @param partsPath		Target Partition Information
	 */
	private boolean splitPath(String path, CognosObjectSplitInformation partsPath) {
		String   pivotStr   = "/";
		String   trimedPath = trimPath(path);
		boolean  isQuate    = false;
		
		/*
		 * A quoted last segment that follows a '/' is split at its opening quote,
		 * otherwise the path is split at the last '/'.
		 */
		int      lastPivotIndex = -1;
		if(trimedPath.endsWith("'")){
			if(isContainer(trimedPath)){
				trimedPath = trimedPath.substring(0,trimedPath.length() - 1);
				lastPivotIndex = trimedPath.lastIndexOf("'");
				isQuate = true;
			}else{
				lastPivotIndex = trimedPath.lastIndexOf("/"); 
			}
		} else if(trimedPath.endsWith("\"")){
			if(isContainer(trimedPath)){
				trimedPath = trimedPath.substring(0,trimedPath.length() - 1);
				lastPivotIndex = trimedPath.lastIndexOf("\"");
				isQuate = true;
			}else{
				lastPivotIndex = trimedPath.lastIndexOf("/"); 
			}
		} else{
			lastPivotIndex = trimedPath.lastIndexOf(pivotStr); 
		} 
	    if (lastPivotIndex > 0){
	    	partsPath.name   = trimedPath.substring(lastPivotIndex + 1);
	    	if(isQuate){
	    		partsPath.parent = trimedPath.substring(0, lastPivotIndex - 1);
	    	} else {
	    		partsPath.parent = trimedPath.substring(0, lastPivotIndex);
	    	}
	    	partsPath.parent = trimPath(partsPath.parent);
	    	return true;	
	    }
	    return false;  // no more deep parts
	}
	
	/**
	 * Check if a string ends with a segment quoted by " or ' whose opening quote follows a '/'.
	 * @param path
	 * @return
	 */
	private boolean isContainer(String path){
		if (path.endsWith("'")){
			path = path.substring(0,path.length() - 1);
			int index = path.lastIndexOf("'");
			if(index > 0){
				if(path.charAt(index-1) == '/') return true;
			}
		} else if (path.endsWith("\"")){
			path = path.substring(0,path.length() - 1);
			int index = path.lastIndexOf("\"");
			if(index > 0){
				if(path.charAt(index-1) == '/') return true;
			}
		}
	    	
		return false;
	}
	
	/**
	 * Collapse leading repeated pivots and remove trailing pivots in a string.
	 * @param path
	 * @return
	 */
	private String trimPath(String path){

		while(path.startsWith("//")){
			path = path.substring(1);
		}
		
	    while(path.endsWith("/")){
	    	path = path.substring(0, path.length() - 1);
	    }

	    return path;
	  }
	
	/**
	 * Add a child object to current object. 
	 * @see #equals(CognosObject)
	 * @param child
	 */
	public void addChild(CognosObject child) {
		if(!isContantChild(child)){
			String objName = nameToPathString(child.getObjName());
			if(objSimplepath != null){
				child.setObjSimplePath(objSimplepath + "/" + objName);
			}
			childs.add(child);
		}
	}
	
	/**
	 * Remove a child object.
	 * @param child
	 */
	public void removeChild(CognosObject child){
		for(int i = 0; i < childs.size(); i ++){
			if(childs.get(i).getObjPath().equalsIgnoreCase(child.getObjPath())){
				childs.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Batch add children to one object.
	 * @param child
	 */
	public void addChilds(List<CognosObject> child) {
		childs.addAll(child);
	}
	
	/**
	 * Get current object's children. 
	 * @return
	 */
	public List<CognosObject> getChilds() {
		return childs;
	}
	
	/**
	 * Construct a document tree based on current object, output a xml.
	 * @return
	 */
	public String getTreeXML() {
		try {
			Document sDoc = CognosUtil.buildDOM();
			Element root = sDoc.createElement("content");
			constructDocumentTree(sDoc,root,this);
			sDoc.appendChild(root);
			return CognosUtil.w3cDocument2XML(sDoc); 
		} catch (CognosException e) {
			CognosLogUtil.writeErrorLog(e);
			connect.setErrorInfo(e.getErrorCode(), e.getMessage());
		} catch (ParserConfigurationException e) {
			CognosLogUtil.writeErrorLog(e);
			connect.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL, e.getMessage());
		}		
		
		return null;
	}

	/**
	 * construct element and filling it's value with current node.
	 * @param doc
	 * @param object
	 * @return
	 */
	private Element toElement(Document doc,CognosObject object){
	    Element e = doc.createElement(object.getObjTypeDescribe());
	    e.setAttribute("name", object.getObjName());
	    e.setAttribute("SimplePath", object.getObjSimplePath());
	    
	    return e;
	}
	
	/**
	 * Recursively append an element for each child of an object.
	 * @param doc
	 * @param whereToAdd
	 * @param whatNeedToAdd
	 */
	private void constructDocumentTree(Document doc,Element whereToAdd,CognosObject whatNeedToAdd){
		for(int i = 0; i < whatNeedToAdd.getChilds().size(); i ++){
			CognosObject tempChild = whatNeedToAdd.getChilds().get(i);
			Element child = toElement(doc,tempChild);
			whereToAdd.appendChild(child);
			constructDocumentTree(doc,child,tempChild);
		}
	}
	
	/**
	 * Is two object Equals. Use full path to judge.
	 * @param obj
	 * @return
	 */
	public boolean equals(CognosObject obj){
		if(this.objFullpath != null && obj.getOrgFullPath() != null 
				&& this.objFullpath.length() > 0 && obj.getOrgFullPath().length() > 0
				&& this.objFullpath.equalsIgnoreCase(obj.getOrgFullPath())){
			return true;
		}
		return false;
	}
	
	private boolean isContantChild(CognosObject child){
		int size = childs.size();
		for(int i = 0; i < size; i ++){
			if(childs.get(i).equals(child)){
				return true;
			}
		}
		
		return false;
	}

    /**
     * Quote an object name for use in a simple path. Here're the rules:<br/> 
	 * name starting with ' ==> wrapped in "<br/>
	 * name starting with " ==> wrapped in '<br/>
	 * name containing '/' and " ==> wrapped in '<br/>
     * name containing '/' ==> wrapped in "<br/>
     * otherwise unchanged<br/>
     * @param name
     * @return
     */
    public static String nameToPathString(String name){
    	String result = null;
    	if(name.charAt(0) == '\''){
    		result = '"' + name + '"';
    	}else if (name.charAt(0) == '"'){
    		result = '\'' + name + '\'';
    	}else if (name.contains(String.valueOf('/'))){
    		if (name.contains(String.valueOf('"'))){
    			result = '\'' + name + '\'';
    		}else{
    			result = '"' + name + '"';
    		}
    	}else{
    		result = name;
    	}
    	
    	return result;
    	
    }
    

    
    public class CognosObjectSplitInformation{
    	public String parent = null;
    	public String name   = null;
    }
	
}
