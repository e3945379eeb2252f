/*
 * Queries the content store for objects or reports below a search path and turns the matches into
 * an XML tree. getObjects and getReports check the types and the path, then either resolve the
 * given path through CognosObject or, when it is empty, search the user's My Folder path followed
 * by "/content". They run one content-manager query per requested type and append CognosObject
 * entries to one shared list. With filtering on, report paths are screened by their path segments
 * and then queried again in batches, so that only visible list reports are kept. Failures are
 * logged and stored in the connection's error code and message rather than thrown.
 */
package com.obvezo.cognos.helper;

import com.cognos.developer.schemas.bibus._3.BooleanProp;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportView;
import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosPropEnum;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.BaseClassWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Copyright("\r\n" +
                "\r\n" +
                "Licensed Materials - Property of Example Vendor\r\n" +
                "\r\n" +
                "Example Vendor Products: Modeler Common\r\n" +
                "\r\n" +
                "\u00A9 Copyright Example Vendor 1994, 2011\r\n" +
                "\r\n" +
                "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
                "Schedule Contract with Example Vendor.\r\n" +
                "\r\n")
public class CMQuery 
{
	/**
	 * Supplies the content-manager service wrapper and the logon (for the My Folder path), and
	 * receives the error code and message when a step fails.
	 */
	private CognosConnection connect = null;
	
	// the max number of report search paths collected before a batched query
	private final static int reportArrayMaxSize = 50;
	
	/**
	 * @param connect
	 */
	public CMQuery(CognosConnection connect)
	{
		this.connect = connect;
	}
	
	/**
	 * 
	 * @param searchPath
	 * @param types
	 * @param isRecursive
	 * @return
	 */
	public String getObjects(String searchPath, int[] types, boolean isRecursive)
	{
	    // Stays empty when validation, path resolution or tree building throws a CognosException;
	    // the caller must then read the error from the connection.
	    String retXml = "";
		try
		{
			// check object list
			validateCognosObjects(searchPath, types);
			
			// get search path and cognos object list
			List<CognosObject> cognosObjectList = new ArrayList<CognosObject>();
			// A given path is replaced by the path CognosObject resolves for it. A null or empty
			// path has no single root, so two roots are searched and their results share one list.
			if(searchPath != null && searchPath.length() > 0)
			{
				CognosObject searchPathObj = new CognosObject(this.connect, searchPath);
				searchPath = searchPathObj.getObjPath();
				
				// check search path
				getPosterity(cognosObjectList, searchPath, types, isRecursive);
			}
			else
			{
				// list all objects the user has permissions to browse in the my folder and team folder
				String myFolder = this.connect.getLogon().getMyFolderSearchPath();
				getPosterity(cognosObjectList, myFolder, types, isRecursive);
				
				// list content folder
				getPosterity(cognosObjectList, "/content", types, isRecursive);
			}
			
			// with the folder type asked for, empty root folders stay in the tree
			boolean isGetFolder = false;
			// Scans the requested types for the folder type. An empty types array leaves the flag
			// false.
			for(int i=0; i<types.length; i++)
			{
				if(types[i] == CognosObject.CognosObjectType.OBJ_TYPE_FOLDER)
				{
					isGetFolder = true;
					break;
				}
			}
			
			// get list data
			CognosObject objUtil = CognosObjectUtil.constructCognosObjectTree(
					this.connect, cognosObjectList, isGetFolder);
			retXml = objUtil.getTreeXML();
		}
		catch (CognosException e)
		{
			// Only CognosExceptions from validation, path resolution or tree building reach this
			// point. Query failures inside getObjectList are caught there and only set the error,
			// so the tree is still built from whatever was collected.
			CognosLogUtil.writeErrorLog(e);
			this.connect.setErrorInfo(e.getErrorCode(), e.getMessage());
		}
		return retXml;
	}
	
	/**
	 * 
	 * @param searchPath report search path
	 * @param types report search types
	 * @param isRecursive whether to search recursively
	 * @param filter whether to keep only supported, visible list reports
	 * @return xml string type,about report data,jobs ,path  etc.
	 */
	public String getReports(String searchPath, int[] types, boolean isRecursive, boolean filter)
	{
	    String retXml = "";
		try
		{
			// check input object list
			validateCognosObjects(searchPath, types);
			
			// query reports
			List<CognosObject> objects = new ArrayList<CognosObject>();
			// Same root choice as getObjects: the resolved given path, or My Folder and then
			// /content when the path is null or empty.
			if(searchPath != null && searchPath.length() > 0)
			{
				CognosObject obj = new CognosObject(this.connect, searchPath);
				searchPath = obj.getObjPath();
				
				getPosterityReports(objects, searchPath, types, isRecursive, filter);
			}
			else
			{
				String myFolder = this.connect.getLogon().getMyFolderSearchPath();
				getPosterityReports(objects, myFolder, types, isRecursive, filter);
				
				// the content folder
				getPosterityReports(objects, "/content", types, isRecursive, filter);
			}
			
			// construct xml document
			CognosObject objUtil = CognosObjectUtil.constructCognosObjectTree(
					this.connect, objects, false);
			// Passes false for the folder flag, so the folder rule that getObjects applies is
			// never used for reports.
			retXml = objUtil.getTreeXML();
		}
		catch (CognosException e)
		{
			CognosLogUtil.writeErrorLog(e);
			this.connect.setErrorInfo(e.getErrorCode(), e.getMessage());
		}
		return retXml;
	}
	
	/**
	 * check the input object list
	 * @param searchPath
	 * @param types
	 * @throws CognosException
	 */
	private void validateCognosObjects(String searchPath, int[] types) throws CognosException
	{
		// check types
		if(!isValidObjectType(types))
		{
			// Types are checked before the path, so when both are bad the reported code is
			// OBJ_INVALID_TYPE.
			throw new CognosException(ErrorCode.OBJ_INVALID_TYPE);
		}
		
		// check search path
		if(!isValidObject(searchPath))
		{
			throw new CognosException(ErrorCode.OBJ_INVALID_PATH);
		}
	}
	
	/**
	 * 
	 * @param objectList
	 * @param searchPath
	 * @param types
	 * @param isRecursive
	 */
	private void getPosterity(List<CognosObject> objectList, String searchPath, int[] types, boolean isRecursive)
	{
		// Runs one query per type in array order. An empty types array runs no query and leaves
		// the list unchanged.
		for(int i=0; i<types.length; i++)
		{	
			getObjectList(searchPath, types[i], isRecursive, objectList);
		}
	}
		
	/**
	 * get the root objects list
	 * @param objectList
	 * @param searchPath
	 * @param types
	 * @param isRecursive
	 * @param filter
	 */
	private void getPosterityReports(List<CognosObject> objectList, String searchPath, int[] types, boolean isRecursive, boolean filter)
	{
		// query the reports in content folder
		for(int i=0; i<types.length; i++)
		{
			getReportList(objectList, searchPath, types[i], isRecursive, filter);
		}
	}
	
    /*
     * 
     * @param searchPath
     * @param type
     * @param isRecursive
     * @param objectList
     */
	private void getObjectList(String searchPath, int type, boolean isRecursive, List<CognosObject> objectList)
	{
		// For example, a path of "/content/folder[@name='A']" with type name "report" and
		// isRecursive true gives the condition "/content/folder[@name='A']//report".
		String typeName = CognosObject.getTypeDescribe(type);
		String searchCondition = getSearchCondition(typeName, searchPath, isRecursive);
		try
		{
            List<CognosPropEnum> properties = new ArrayList<CognosPropEnum>();
            properties.add(CognosPropEnum.defaultName);
            properties.add(CognosPropEnum.searchPath);

			// Only the name and search path are fetched; each result becomes a CognosObject built
			// from its search path. A failing query for one type only sets OBJ_QUERY_FAIL, and the
			// caller's loop still goes on to the remaining types.
			List<BaseClassWrapper> objects = this.connect.getCMServiceWrapper().runQuery(searchCondition, properties);
			Iterator<BaseClassWrapper> iterator = objects.iterator();
			while(iterator.hasNext())
			{
				BaseClassWrapper object = iterator.next();
				String path = object.getSearchPath();
				objectList.add(new CognosObject(this.connect, path));
			}
		}
		catch (Exception e)
		{
			CognosLogUtil.writeErrorLog(e);
			this.connect.setErrorInfo(ErrorCode.OBJ_QUERY_FAIL, e.getMessage());
		}
	}
	
	
	/**
	 * 
	 * @param objectList
	 * @param searchPath
	 * @param type
	 * @param isRecursive
	 * @param filter
	 */
	private void getReportList(List<CognosObject> objectList, String searchPath, int type, boolean isRecursive, boolean filter)
	{
		String typeName = CognosObject.getTypeDescribe(type);
		String searchCondition = getSearchCondition(typeName, searchPath, isRecursive);
		try
		{
            List<CognosPropEnum> properties = new ArrayList<CognosPropEnum>();
            properties.add(CognosPropEnum.defaultName);
            properties.add(CognosPropEnum.searchPath);

			List<String> searchPathList = new ArrayList<String>();
			// Every result of this query passes through the loop below, with or without the
			// filter.
			List<BaseClassWrapper> results = this.connect.getCMServiceWrapper().runQuery(searchCondition, properties);
			Iterator<BaseClassWrapper> iterator = results.iterator();
			int pathCount = 0;
			while(iterator.hasNext())
			{
				BaseClassWrapper result = iterator.next();
				// Without the filter, every result is added at once. With it, supported paths are
				// only gathered here, and getListReports decides later from each report's
				// specification and hidden flag.
				if(filter)
				{
					// filter the unsupported report types
					String path = result.getSearchPath();
					if(isThisReportSupported(path))
					{
						searchPathList.add(path);
						// The batch is sent once it reaches reportArrayMaxSize. With 120 supported
						// paths, batches go out at 50 and at 100, and the remaining 20 are sent
						// after the loop.
						if(++pathCount == CMQuery.reportArrayMaxSize)
						{
							getListReports(searchPathList, typeName, objectList);
						    searchPathList.clear();
							pathCount = 0;
						}
					}
					else
					{
						continue;
					}
				}
				else
				{
					String path = result.getSearchPath();
					CognosObject cognos_object = new CognosObject(this.connect, path);					
					objectList.add(cognos_object);
				}
			}
			
			// Sends the last partial batch; without this step, up to 49 supported reports would be
			// dropped.
			if(searchPathList.size() > 0)
			{
				getListReports(searchPathList, typeName, objectList);
			}
		}
		catch (Exception e)
		{
			CognosLogUtil.writeErrorLog(e);
			this.connect.setErrorInfo(ErrorCode.OBJ_QUERY_FAIL, e.getMessage());
		}
	}
	
	/**
	 * An empty path is returned unchanged, without a type step. A path ending in "//" just gets
	 * the type name. A path ending in a single "/" gets "/" plus the type, so "/content/" with
	 * "report" becomes "/content//report" whatever isRecursive is.
	 */
	private String getSearchCondition(String type, String searchPath, boolean isRecursive)
	{
		String searchCondition = searchPath;
		if(searchCondition.length() > 0)
		{
			// append the type to the search path
			if(!searchCondition.endsWith("/"))
			{
				if(isRecursive)
				{
					searchCondition += "//" + type;
				}
				else
				{
					searchCondition += "/" + type;
				}
			}
			else if(searchCondition.endsWith("//"))
			{
				searchCondition += type;
			}
			else
			{
				searchCondition += "/" + type;
			}
		}
		return searchCondition;
	}
	/**
	 * remove the quoted values from the search path, then check that it
	 * points to a report or report view below content or CAMID() folders
	 * @param searchPath
	 * @return
	 */
	private boolean isThisReportSupported(String searchPath)
	{		
		// Repeatedly removes the first quoted section, taking whichever of ' or " comes first and
		// cutting through its closing quote. For example,
		// "/content/folder[@name='A']/report[@name='B']" becomes
		// "/content/folder[@name=]/report[@name=]", so quoted names take no part in the segment
		// checks.
		String searchPath_remove = searchPath;
		int index;
		int start = 0;
		int end = 0;
		int filterEnd = 0;
		
		while(true)
		{
		    // Every pass searches from index 0 because the previous pass shortened the string.
		    start = 0;
		    end = 0;
		    filterEnd = 0;
		    
            index = searchPath_remove.indexOf('\'', start);
            int index2 = searchPath_remove.indexOf('\"', start);
            if(index == -1 && index2 == -1)
            {
                // no quoted values left in the search path
                break;
            }
            
            if(index == -1)
            {
                index = index2;
                end = searchPath_remove.indexOf('\"', index+1);
                filterEnd = end;
            }
            else if(index2 == -1)
            {
                end = searchPath_remove.indexOf('\'', index+1);
                filterEnd = end;
            }
            else
            {
                // use the first quote
                if(index < index2)
                {
                    end = searchPath_remove.indexOf('\'', index+1);
                }
                else
                {
                    index = index2;
                    end = searchPath_remove.indexOf('\"', index+1);
                }
                filterEnd = end;
            }
            
            
			String before = searchPath_remove.substring(0, index);
			String after = searchPath_remove.substring(filterEnd+1);
			searchPath_remove = before + after;
            
		}
		
		// check search path
		String[] strings = CognosUtil.getPathFromPathString(searchPath_remove);
		int num = strings.length;
		boolean isSupported = true;
		// check the root folder
		if(!(strings[0].equals("content") || strings[0].equals("CAMID()")))
		{
			isSupported = false;
		}
		else
		{
			// Only the segments between the root and the last one are checked, and each must start
			// with folder or package. With one or two segments this loop does not run.
			for(int i=1; i<num-1; i++)
			{
				// check the sub folders
				if(!(strings[i].startsWith("folder") || strings[i].startsWith("package")))
				{
					isSupported = false;
					break;
				}
			}
			
			// The last segment must start with "report". For a path with only a root segment, the
			// root "content" fails this test, so the path is rejected.
			if(!(strings[num-1].startsWith("report") || strings[num-1].startsWith("reportView")))
			{
				isSupported = false;
			}
		}

		return isSupported;
	}
	
	/**
	 * Joins the batch with " | " into one query so that the whole batch costs a single
	 * content-manager call. For example, paths p1, p2 and p3 give "p1 | p2 | p3". Specification
	 * and hidden are fetched as well, because both are needed for the filter.
	 */
	private void getListReports(List<String> reportSearchPathList, String typeName, List<CognosObject> reportObjectList)
	{
		String reportVectorPath = "";
    	Iterator<String> allIterator = reportSearchPathList.iterator();
    	while(allIterator.hasNext())
    	{
        	String path = allIterator.next();
        	if(reportVectorPath.length() == 0)
        	{
        		reportVectorPath = path;
        	}
        	else
        	{
        		reportVectorPath += " | ";
        		reportVectorPath += path;
        	}
    	}
    	
		List<CognosPropEnum> propList = new ArrayList<CognosPropEnum>();
		propList.add(CognosPropEnum.defaultName);
		propList.add(CognosPropEnum.searchPath);
		propList.add(CognosPropEnum.specification);
		propList.add(CognosPropEnum.hidden);
		
        try
        {
            List<BaseClassWrapper> objects = this.connect.getCMServiceWrapper().runQuery(reportVectorPath, propList);

            // A count mismatch is only logged; whatever objects came back are still processed.
            if(reportSearchPathList.size() != objects.size())
    		{
    			CognosLogUtil.writeErrorLog("*******searchCondition error*********");
    		}
			
			ReportHelper reportHelper = new ReportHelper(this.connect);
			Iterator<BaseClassWrapper> iterator = objects.iterator();
			while(iterator.hasNext())
			{
				BaseClassWrapper object = iterator.next();
				String specStr = object.getSpecification();
				// A report whose specification could not be read is logged and left out.
				if(specStr == null)
				{
		        			CognosLogUtil.writeErrorLog("get specification fail for object '" 
					                                    + object.getSearchPath() + "'");
				}
				else
				{	
					// ReportHelper judges from the specification XML whether the report is a list
					// report; all other reports are dropped.
					if(reportHelper.isListReport(specStr))
					{
				    		// skip hidden reports
						BooleanProp hiddenProp = null;
	                            // The hidden flag is read from the underlying Report or
	                            // ReportView. Any other class is skipped, and so is a missing flag
	                            // or a true one, so only an explicit false adds the report.
	                            if(object.getBaseClass() instanceof Report)
	                                hiddenProp = ((Report)object.getBaseClass()).getHidden();
	                            else if(object.getBaseClass() instanceof ReportView)
	                                hiddenProp = ((ReportView)object.getBaseClass()).getHidden();
	                            else
	                                continue;
	                            
					    	if(hiddenProp == null || hiddenProp.isValue())
	                        {
	                            continue;
	                        }
	                        else
	                        {
	                            String path = object.getSearchPath();
						        		CognosObject cognos_object = new CognosObject(this.connect, path);					
						        		reportObjectList.add(cognos_object);
	                        }
					}
				}
			}
		}
		catch (Exception e)
		{
			CognosLogUtil.writeErrorLog(e);
			this.connect.setErrorInfo(ErrorCode.OBJ_QUERY_FAIL, e.getMessage());
		}
	}
	
	/**
	 * A null or empty path counts as valid, because getObjects and getReports then search their
	 * default roots. Any other path must exist in the content store.
	 */
	private boolean isValidObject(String searchPath)
	{
		if(searchPath!=null && searchPath.length() > 0)
		{
			CognosObject cognosObj = new CognosObject(this.connect, searchPath);
			if(!cognosObj.isObjectExist())
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * One invalid type rejects the whole request. An empty array is accepted.
	 */
	private boolean isValidObjectType(int[] types)
	{
		for(int i=0; i<types.length; i++)
		{
			if(!CognosObject.isValidObjectType(types[i]))
			{
				return false;
			}
		}
		return true;
	}
}
