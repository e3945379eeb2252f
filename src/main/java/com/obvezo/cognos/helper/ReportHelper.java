/*
 * Fetches, runs and inspects reports through a shared CognosConnection: it reads a report's stored
 * specification, lists its parameters as XML, runs saved reports or raw specifications in a chosen
 * format, and builds a data-model XML for list reports. For the data model, getDataModel fetches
 * the specification, and getReportInformation parses it into a DOM. The parsed DOM yields the
 * model path, the list's column names (getColumnsFormLayout), the matching query selection nodes
 * (getColumnFromQueries) and each column's full item path (getColumnFullNamesFromQueries and the
 * per-kind extractors). PackageHelper then supplies one type per path. Failures are not thrown:
 * they are recorded on the connection with setErrorInfo, usually logged, and the method returns
 * null, an empty string or an empty list.
 */
package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosPropEnum;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.BaseClassWrapper;
import com.obvezo.cognos.servicewrapper.BaseParameterWrapper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class ReportHelper {
	
	/**
	 * Shared by every call here; both the service wrappers and the error state come from this
	 * connection, so callers read failures from it after a null or empty result.
	 */
	private CognosConnection conn;
	
	public ReportHelper(CognosConnection conn) {
		
		this.conn = conn;

	}
	
	/**
	 * A plain substring test, not a parse: true only when "<list " occurs exactly once and not at
	 * index 0. For example, "<report><list refQuery=..." has pos1 = pos2 = 8 and gives true, two
	 * list tags give different first and last positions and false, and null gives false.
	 */
	public boolean isListReport(String reportSpec) {
		
		if( reportSpec != null ) {
			
			int pos1 = reportSpec.indexOf("<list ");
			int pos2 = reportSpec.lastIndexOf("<list ");
			
			if(pos1 > 0 && pos1 == pos2 ) {
				return true;
			}
			
		}
		
		return false;
		
	}
	
	
	/**
	 * Queries the content manager for five properties of the object and returns the specification
	 * of the first result. It returns null when nothing matches, or when any exception occurs,
	 * after setting code 211 and logging.
	 */
	public String getReportSpecification(String objPath) {
		
		try {
			
			List<CognosPropEnum> props = new ArrayList<CognosPropEnum>();
			props.add(CognosPropEnum.defaultName);
			props.add(CognosPropEnum.searchPath);
			props.add(CognosPropEnum.specification);
			props.add(CognosPropEnum.base);
			props.add(CognosPropEnum.hidden);
			
			// The raw path is resolved through CognosObject, and its getObjPath result is what
			// gets queried.
			CognosObject obj = new CognosObject(conn, objPath);
			List<BaseClassWrapper> list = conn.getCMServiceWrapper().runQuery(obj.getObjPath(), props);
			if ( list.size() > 0 ) {
				
				return list.get(0).getSpecification();
				
			}
			
		} catch (Exception e) {
			conn.setErrorInfo(ErrorCode.RR_QUERY_REP_SPEC_FAIL);
			CognosLogUtil.writeErrorLog(e);
		}
		
		return null;
		
	}
	

	/**
	 * Returns null without setting an error when the object does not exist. Otherwise it builds
	 * parameter XML from two parallel lists, where index i of the names list and index i of the
	 * types list describe the same parameter.
	 */
	public String getReportParameters(String objectStr){

		try{
			
			CognosObject obj= new CognosObject(conn,objectStr);
			if(!obj.isObjectExist()){ return null; }
			
			List<BaseParameterWrapper> list=conn.getReportServiceWrapper().getReportParameters(obj.getObjectBaseClassWrapper());
			List <String> parameterNames=new ArrayList<String>();
			List <String> parameterTypes=new ArrayList<String>();
			
			for(BaseParameterWrapper param:list){
				parameterNames.add(param.getName());
				String type=param.getType();
				// Only types beginning with "xsd" are normalised, by dropping those three
				// characters and lowercasing the rest, so "xsdString" becomes "string"; any other
				// type is passed on as given.
				if(type.indexOf("xsd") == 0){
					type=type.substring(3).toLowerCase();
				}
				parameterTypes.add(type);
			}
			
			return CognosUtil.getParametersXML(parameterNames, parameterTypes);
			
		}catch(CognosException e){
			conn.setErrorInfo(e.getErrorCode(),e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}catch(ParserConfigurationException e){
			conn.setErrorInfo(ErrorCode.PUB_PARSE_XML_FAIL,e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}
		
		return null;
		
	}
	
	/**
	 * The list starts empty so that a CognosException yields an empty list rather than null; the
	 * error is recorded on the connection but not logged.
	 */
	public List<BaseParameterWrapper> getReportSpecificationParameters(String reportSpec){
		List<BaseParameterWrapper> list=new ArrayList<BaseParameterWrapper>();
		try{
			list=conn.getReportServiceWrapper().getReportParameters(reportSpec);
		}catch(CognosException e){
			conn.setErrorInfo(e.getErrorCode(),e.getMessage());
		}
		return list;
	}
	
	
	/**
	 * Passes the names and values arrays through unchanged and returns whatever the wrapper's
	 * runReport produces, or null after recording the wrapper's error code.
	 */
	public Object renderReport(CognosObject obj, int format,String[] names,String[] values){
		try{
			return conn.getReportServiceWrapper().runReport(obj.getObjectBaseClassWrapper(), format, names, values);
		}catch(CognosException e){
			conn.setErrorInfo(e.getErrorCode(),e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * Runs an unsaved specification string; note the argument order differs from renderReport,
	 * with the format last here.
	 */
	public Object renderReportSpecification(String reportSpec, String [] parameterNames, String [] parameterValues, int format){
		
		try{
			
			return conn.getReportServiceWrapper().runReportSpecification(reportSpec, parameterNames, parameterValues,format);
			
		} catch(CognosException e){
			conn.setErrorInfo(e.getErrorCode(),e.getMessage());
			return null;
		}
		
	}

	/**
	 * Every failure path returns the empty string, not null. Only a missing object sets an error
	 * (103) here, while the size-mismatch exits return silently unless a called method recorded an
	 * error.
	 */
	public String getDataModel(String strObj){

		String modelXml = "";
		
		CognosObject reportObj = new CognosObject(conn,strObj);
		if(!reportObj.isObjectExist()){
			conn.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);
			return modelXml;
		}
		
		String reportSpec = getReportSpecification(reportObj.getObjPath());
		
		List<String> fullNameList = new ArrayList<String>();
		List<String> itemNameList = new ArrayList<String>();
		
		String modelPath = getReportInformation(reportSpec,fullNameList,itemNameList);
		
		// fullNameList[i] must be the path of itemNameList[i]. A column whose selection was not
		// found, or whose full name could not be read, drops out of fullNameList only, so unequal
		// sizes mean the pairing is broken and the result is abandoned.
		if(modelPath == null || fullNameList.size() != itemNameList.size()){
			return modelXml;
		}
		
		// Copies the list into an array for getItemTypes, which fills itemTypeList in the same
		// order as the paths.
		String [] fullNames = new String[fullNameList.size()];
		for(int i=0;i<fullNameList.size();i++){
			fullNames[i] = fullNameList.get(i);
		}
		
		PackageHelper pkgHelper = new PackageHelper(conn);
		List<String> itemTypeList = new ArrayList<String>();
		pkgHelper.getItemTypes(modelPath, fullNames, itemTypeList);
		
		// One type is required per item name; getDataModelXML pairs the two lists by index.
		if(itemNameList.size() != itemTypeList.size()){
			return modelXml;
		}
		
		try{
			modelXml = CognosUtil.getDataModelXML(itemNameList, itemTypeList);
		}catch(ParserConfigurationException e){
			conn.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL,e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}catch(CognosException e){
			conn.setErrorInfo(e.getErrorCode(), e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}
		
		return modelXml;
		
	}
	
	/**
	 * Cancels through the report service wrapper shared on the connection, so it acts on that
	 * wrapper's current request.
	 */
	public void cancelDataGeneration(){
		conn.getReportServiceWrapper().cancelRequest();
	}
	
	/**
	 * Fills fullNames and itemNames as out parameters and returns the model path. The result is
	 * null when there is not exactly one modelPath element, and "" when parsing yields no document
	 * or root. On any exception it sets code 902 and returns whatever model path was already
	 * found.
	 */
	private String getReportInformation(String reportSpec , List<String> fullNames, List<String> itemNames){

		String modelPath = null;
		
		try{
			
			DocumentBuilderFactory doc_factory = DocumentBuilderFactory.newInstance();		
			doc_factory.setNamespaceAware(true);
			doc_factory.setIgnoringElementContentWhitespace(true);
			doc_factory.setIgnoringComments(true);
			// keep external entities and DTDs out of the parsed specification
			doc_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			doc_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder doc_builder = doc_factory.newDocumentBuilder();
			Document doc = doc_builder.parse( new InputSource(new StringReader(reportSpec)));
			if(doc == null){
				return "";
			}
			Node report = doc.getDocumentElement();
			if(report == null){
				return "";
			}
			
			// The model path is read first; without it no columns are collected and getDataModel
			// stops.
			modelPath = getReportModelPath(reportSpec, (Element) report) ;
			if(modelPath == null){
				return null;
			}
			
			/*
			 *  get all columns in the markup tag <listColumn>
			 */
			
			String refQueryName = getColumnsFormLayout((Element) report, itemNames);
			
			/*
			 *  find markup tag <selection> in the sub markup <queries> to match the columns
			 */
			
			if(itemNames.size() <= 0 ){
				// A report with no resolvable list columns still returns its model path with both
				// lists empty, so getDataModel continues with empty arrays.
				return modelPath;
			}
			
			List<Node> dataItemNodes = new ArrayList<Node>();
			// This call may also overwrite entries of itemNames with selection labels, which is
			// why item names and full names are finalised only after it.
			getColumnFromQueries((Element) report , dataItemNodes, itemNames, refQueryName);
			if(dataItemNodes.size() <= 0 ){
				return modelPath;       // can't get column's full path from the query
			}
			
			/*
			 *  get full item name of each column
			 */
			
			getColumnFullNamesFromQueries(dataItemNodes, fullNames);
			
		}catch(Exception e){
			conn.setErrorInfo(ErrorCode.PUB_PARSE_XML_FAIL);
			CognosLogUtil.writeErrorLog(e);
		}
		
		return modelPath;
		
	}
	
	/**
	 * Reads the text of the single modelPath element anywhere under root; zero or several such
	 * elements give null. An element's own getNodeValue is null in DOM, so the fallback reads its
	 * first child, the text node.
	 */
	private String getReportModelPath(String reportSpec ,Element root){

		String modelPath = null;
		
		if(reportSpec == null){
			return modelPath;
		}
		
		try{
			
			NodeList pathNodes = root.getElementsByTagName("modelPath");
			if(pathNodes.getLength() == 1){
				modelPath = pathNodes.item(0).getNodeValue();
				if(modelPath == null){
					modelPath = pathNodes.item(0).getChildNodes().item(0).getNodeValue();
				}
				return modelPath;
			}
			
		}catch(Exception e){
			conn.setErrorInfo(ErrorCode.MD_PARSE_METADATA_FAIL,e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}
		
		return modelPath;
		
	}
	
	/**
	 * Requires exactly one list element and exactly one listColumns element; otherwise it returns
	 * early with no names added. It returns the list's refQuery attribute, or "" when absent, and
	 * adds at most one name per listColumn.
	 */
	private String getColumnsFormLayout(Element report, List<String> columnNames){
		
		String refQueryName = "";
		
		NodeList listNodes = report.getElementsByTagName("list");
		
		if(listNodes.getLength() != 1){
			return refQueryName;   //only one list tag is expected
		}
		
		if(listNodes.item(0).getAttributes() != null && 
		   listNodes.item(0).getAttributes().getNamedItem("refQuery") != null)
		{
			refQueryName = listNodes.item(0).getAttributes().getNamedItem("refQuery").getNodeValue();
		}
		
		/*
		 * get markup for listColumns
		 */
		
		NodeList listColumnsNodes = report.getElementsByTagName("listColumns"); 
		if(listColumnsNodes.getLength() != 1){
			return refQueryName;
		}
		
		NodeList listColumnNodes = ((Element) listColumnsNodes.item(0)).getElementsByTagName("listColumn");
		
		for(int i=0;i<listColumnNodes.getLength();i++){
			String colName = null;
			Node colNode = listColumnNodes.item(i);
			// dataItemValue is preferred; dataItemLabel is searched only when the column has no
			// dataItemValue descendant at all, and the first element carrying refDataItem wins.
			NodeList itemNodes = ((Element) colNode).getElementsByTagName("dataItemValue");
			if(itemNodes == null || itemNodes.getLength() == 0){
				itemNodes = ((Element) colNode).getElementsByTagName("dataItemLabel");
			}
			if(itemNodes != null){
				for(int j=0;j<itemNodes.getLength();j++){
					Node itemNode = itemNodes.item(j);
					if(itemNode.getAttributes() != null && 
					   itemNode.getAttributes().getNamedItem("refDataItem") != null)
					{
						colName=itemNode.getAttributes().getNamedItem("refDataItem").getNodeValue();
						columnNames.add(colName);
						break;
					}
				}
			}
			// A column without any refDataItem is only logged, so columnNames can be shorter than
			// the number of listColumn elements.
			if(colName == null){
				CognosLogUtil.writeErrorLog("get listColumn name fail for get report data model.");
			}
		}
		
		return refQueryName;
		
	}
	
	
	
	/**
	 * Picks the query whose name attribute equals refQueryName ignoring case, or the whole report
	 * when refQuery is empty. It then scans the direct children of every selection element under
	 * it. For each column it appends the first child whose name or label equals the column name
	 * ignoring case, so the matched nodes keep column order but skip unmatched columns.
	 */
	private void getColumnFromQueries(Element report , List<Node> columnSelectNodes, List<String> columnNames, String refQueryName){
		
		NodeList queryNodes = report.getElementsByTagName("query");
		
		Element query = null;
		
		if(refQueryName != null && refQueryName.length() > 0 ){
			for(int i=0;i<queryNodes.getLength();i++){
				String queryName = queryNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
				if(queryName.equalsIgnoreCase(refQueryName)){
					query = (Element) queryNodes.item(i);
					break;
				}
			}
			if(query == null){
				CognosLogUtil.writeErrorLog("can't find query["+refQueryName+"] in the session queries of report specification");
				return ;
			}
		}else{
			// Without a refQuery, selections from every query in the report are searched together.
			query = report;
		}
		
		NodeList selectionNodes =  query.getElementsByTagName("selection");
		if(selectionNodes.getLength() < 1){
			return ;
		}
		
		/*
		 * each column, match the column to the first tag in <selection>
		 * with the same name or label
		 */
		
		for(int i=0;i<columnNames.size();i++){
			
			String colName = columnNames.get(i);
			
			boolean isColumnMatched = false;
			
			for(int j=0;j<selectionNodes.getLength() && !isColumnMatched;j++){
				NodeList itemNodes = selectionNodes.item(j).getChildNodes();
				for(int k=0;k<itemNodes.getLength();k++){
					
					Node itemNode = itemNodes.item(k);
					// Text and other nodes without attributes are skipped; only elements can carry
					// name or label.
					if(itemNode.getAttributes() == null){
						continue;
					}
					
					String itemName = "";
					String itemLabel = "";
					
					if(itemNode.getAttributes().getNamedItem("name") != null){
						itemName = itemNode.getAttributes().getNamedItem("name").getNodeValue();
					}
					
					if(itemNode.getAttributes().getNamedItem("label") != null){
						itemLabel = itemNode.getAttributes().getNamedItem("label").getNodeValue();
					}
					
					if(colName.equalsIgnoreCase(itemName) || colName.equalsIgnoreCase(itemLabel)){
						if(!isColumnMatched){
							columnSelectNodes.add(itemNode);
							// The column name is replaced by the matched label when one exists.
							// For example, column "Rev1" matching name="Rev1" label="Revenue"
							// leaves "Revenue" in columnNames, and that label is what the data
							// model reports.
							if(itemLabel.length() > 0){
								columnNames.set(i, itemLabel);
							}
							// Each column adds at most one node, so equal counts mean every column
							// is matched and the remaining scans can stop.
							if(columnSelectNodes.size() == columnNames.size()){
								return;   // have find all the column selections
							}
							isColumnMatched = true;
							// The break ends the child scan, and isColumnMatched then ends the
							// selection loop, moving on to the next column.
							break;
						}
					}
					
				}
			}
			
		}
		
	}
	
	
	/**
	 * Dispatches on the element name, ignoring case, to an extractor that reads the text of one
	 * named descendant. Unsupported kinds are logged, and null results are skipped, so fullNames
	 * can end up shorter than dataItemNodes; getDataModel treats that as a mismatch.
	 */
	private void getColumnFullNamesFromQueries(List<Node> dataItemNodes, List<String> fullNames){

		
		
		for(int i=0;i<dataItemNodes.size();i++){
			
			String fullName = null;
			String nodeName = dataItemNodes.get(i).getNodeName();
			
			if(nodeName.equalsIgnoreCase("dataItemHierarchySet")){
				fullName = getHierarchyItemFullPath(dataItemNodes.get(i));
				
			}else if(nodeName.equalsIgnoreCase("dataItemLevelSet")){
				fullName = getLevelItemFullPath(dataItemNodes.get(i));
				
			}else if(nodeName.equalsIgnoreCase("dataItemMeasure")){
				fullName = getMeasureItemFullPath(dataItemNodes.get(i));
				
			}else if(nodeName.equalsIgnoreCase("dataItemMemberProperty")){
				fullName = getDimensionQItemFullPath(dataItemNodes.get(i));
				
			}else if(nodeName.equalsIgnoreCase("dataItem")){
				fullName = getQSubjectQItemFullPath(dataItemNodes.get(i));
				
			}else if(nodeName.equalsIgnoreCase("dataItemMember")){
				fullName = getDataItemMemberFullPath(dataItemNodes.get(i));
			}else{
				CognosLogUtil.writeErrorLog("Unsupportted data item :" + nodeName );
			}
			
			if(fullName != null){
				fullNames.add(fullName);
			}
		}
		
		
	}
	
	
	/**
	 * Returns the text of the single HUN descendant; zero or several give null, and the first
	 * child's value is used because an element's own node value is null.
	 */
	private String getHierarchyItemFullPath(Node dataItemNode){
		
		String fullName = null;
		
		NodeList fullHName = ((Element) dataItemNode).getElementsByTagName("HUN");
		
		if(fullHName != null && fullHName.getLength() == 1 ){
			fullName = fullHName.item(0).getNodeValue();
			if(fullName == null){
				fullName = fullHName.item(0).getChildNodes().item(0).getNodeValue();
			}
		}
		
		return fullName;
		
	}
	
	
	/**
	 * Same rule as the hierarchy case, applied to the single LUN descendant.
	 */
	private String getLevelItemFullPath(Node dataItemNode){
		
		String fullName = null;
		
		NodeList fullLName = ((Element) dataItemNode).getElementsByTagName("LUN");
		
		if(fullLName != null && fullLName.getLength() == 1 ){
			fullName = fullLName.item(0).getNodeValue();
			if(fullName == null){
				fullName = fullLName.item(0).getChildNodes().item(0).getNodeValue();
			}
		}
		
		return fullName;
		
	}
	
	/**
	 * Same rule applied to the single MPUN descendant of a member-property item.
	 */
	private String getDimensionQItemFullPath(Node dataItemNode){
		
		String fullName = null;
		
		NodeList fullPropName = ((Element) dataItemNode).getElementsByTagName("MPUN");
		
		if(fullPropName != null && fullPropName.getLength() == 1 ){
			fullName = fullPropName.item(0).getNodeValue();
			if(fullName == null){
				fullName = fullPropName.item(0).getChildNodes().item(0).getNodeValue();
			}
		}
		
		return fullName;
		
	}
	
	/**
	 * Same rule applied to the single MUN descendant of a measure item.
	 */
	private String getMeasureItemFullPath(Node dataItemNode){
		
		String fullName = null;
		
		NodeList fullMName = ((Element) dataItemNode).getElementsByTagName("MUN");
		
		if(fullMName != null && fullMName.getLength() == 1 ){
			fullName = fullMName.item(0).getNodeValue();
			if(fullName == null){
				fullName = fullMName.item(0).getChildNodes().item(0).getNodeValue();
			}
		}
		
		return fullName;
		
	}
	
	/**
	 * For a plain data item, the full name is the text of its single expression descendant, under
	 * the same single-match rule.
	 */
	private String getQSubjectQItemFullPath(Node dataItemNode){
		
		String fullName = null;
		
		NodeList fullQName = ((Element) dataItemNode).getElementsByTagName("expression");
		
		if(fullQName != null && fullQName.getLength() == 1 ){
			fullName = fullQName.item(0).getNodeValue();
			if(fullName == null){
				fullName = fullQName.item(0).getChildNodes().item(0).getNodeValue();
			}
		}
		
		return fullName;
		
	}
	
	/**
	 * Reads MUN exactly as the measure extractor does, but is reached only for dataItemMember
	 * elements.
	 */
	private String getDataItemMemberFullPath(Node dataItemNode){
		
		String fullName = null;
		
		NodeList fullMName = ((Element) dataItemNode).getElementsByTagName("MUN");
		
		if(fullMName != null && fullMName.getLength() == 1 ){
			fullName = fullMName.item(0).getNodeValue();
			if(fullName == null){
				fullName = fullMName.item(0).getChildNodes().item(0).getNodeValue();
			}
		}
		
		return fullName;
		
	}
	
}
