package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.BaseParameterWrapper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is the helper class to retrieve the package metadata information from Cognos server.
 */
@Copyright("\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM SPSS Products: Modeler Common\r\n"
        + "\r\n"
        + "© Copyright IBM Corp. 1994, 2011\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with IBM Corp.\r\n"
        + "\r\n")
public class PackageHelper {
	private CognosConnection connection = null;

	public PackageHelper(CognosConnection connection) {
        this.connection = connection;
	}
	
	/**
	 * Gets package data model information based on currently selections.
	 * 
	 * @param pckSearchPath the search path of the target package
	 * @param selectItems the selected report selectItems
	 * @return the data model string
	 */
	public String getDataModel(String pckSearchPath, String[] selectItems){
		List<String> names=new ArrayList<String>();
		List<String> types=new ArrayList<String>();
		Document metaDataDoc= getPackageMetadataAsDoc(pckSearchPath);
		if(metaDataDoc != null){
			Element rootElement = metaDataDoc.getDocumentElement();
			for(int i=0; i< selectItems.length; i++){
				Node n = getSelectItemNode(rootElement, selectItems[i]);
				if(n != null && !n.getNodeName().equalsIgnoreCase("filter")) {
					NamedNodeMap map = n.getAttributes();
			    	Node nameNode = map.getNamedItem("name");
			    	String name=nameNode.getNodeValue();
			    	Node typeNode = map.getNamedItem("field_type");
			    	String type=typeNode.getNodeValue();
			    	names.add(name);
			    	types.add(type);
				} 
			}
		}

	    String dataModelXML=null;
		try {
			dataModelXML = CognosUtil.getDataModelXML(names, types);
		} catch (ParserConfigurationException e) {
			connection.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL,e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		} catch (CognosException e) {
			connection.setErrorInfo(e.getErrorCode(), e.getMessage());	
			CognosLogUtil.writeErrorLog(e);
		}
	   return dataModelXML;
	}
	
	public void getItemTypes(String pckSearchPath, String[] selectItems, List<String> types){
		Document metaDataDoc= getPackageMetadataAsDoc(pckSearchPath);
		if(metaDataDoc != null){
			Element rootElement = metaDataDoc.getDocumentElement();
			for(int i=0; i< selectItems.length; i++){
				Node n = getSelectItemNode(rootElement, selectItems[i]);
				if(n != null && !n.getNodeName().equalsIgnoreCase("filter")) {
			    	Node typeNode = n.getAttributes().getNamedItem("field_type");
			    	String type=typeNode.getNodeValue();
			    	types.add(type);
				} else {
					types.add("string");
					CognosLogUtil.writeErrorLog("get type fail for report list item: " + selectItems[i]);
				}
			}
		}
	}
	
	/**
	 * get the parameter list for the selected items in package model
	 * 
	 * @param packagePath the search path of the target package
	 * @param selectItems the selected report selectItems
	 * @param itemPrompts the selected filters that hold the prompts
	 * @return the report parameters
	 */
	public String getParameters(String packagePath, String[] selectItems, String[] itemPrompts){	
		String parametersXML="";
		CognosObject cognosObject = new CognosObject(connection, packagePath);
		if(cognosObject.isObjectExist()) {
			String pckSearchPath = cognosObject.getObjPath();
			
			// create the specification
			PackageDataGenerator packageDataGenerator = new PackageDataGenerator(connection);
			String reportSpecXML = packageDataGenerator.createReportSpecification(pckSearchPath, selectItems, itemPrompts, false, DataGenerator.cognosVersion[0]);
			if(reportSpecXML == null) {
				connection.setErrorInfo(ErrorCode.RR_CREATE_REPORT_FAIL); 
				return "";
			}
			
			// find the version of Cognos SDK to make the specification acceptable
			for (int i = 0; i < DataGenerator.cognosVersion.length; i++) {
				String revisedSpecXML = ReportGenerator.reviseReportSpecVersionBeforeRender(reportSpecXML, DataGenerator.cognosVersion[i]);
				if(revisedSpecXML != null && revisedSpecXML.length() != 0) {
					// get parameters
					ReportHelper reportHelper = new ReportHelper(connection);
					List<BaseParameterWrapper> parameterWrappers = reportHelper.getReportSpecificationParameters(revisedSpecXML);
					if (parameterWrappers.size() > 0 || i == DataGenerator.cognosVersion.length-1) {	
						List<String> names = new ArrayList<String>();
						List<String> types = new ArrayList<String>();
						for (BaseParameterWrapper parameterWrapper : parameterWrappers) {
							names.add(parameterWrapper.getName());
							String type=parameterWrapper.getType(); 
							if(type.indexOf("xsd") == 0)
								type=type.substring(3).toLowerCase();
							types.add(type);
						}
						try {
							return CognosUtil.getParametersXML(names, types);
						} catch (ParserConfigurationException e) {
							connection.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL);
							CognosLogUtil.writeErrorLog(e);
						} catch (CognosException e) {
							connection.setErrorInfo(e.getErrorCode());
							CognosLogUtil.writeErrorLog(e);
						}
					}
				} else if(i == DataGenerator.cognosVersion.length-1) {
					connection.setErrorInfo(ErrorCode.RR_GET_PARAM_FAIL, CognosLogUtil.getErrorInforLogfile());
				}
			}
		} else {
			connection.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);
		}	
		return parametersXML;
	}
	
	/**
	 * retrieve model information from package and returns as XML
	 * 
	 * @param pckSearchPath the search path of the target package
	 * @return the report meta data
	 */
	public String getPackageMetadataAsXML(String pckSearchPath) {
		MetaData metaData = new MetaData();
		return metaData.getMetaData(connection, pckSearchPath);
	}
	
	/**
	 * retrieve model information from package and returns as a DOM document
	 * 
	 * @param pckSearchPath the search path of the target package
	 * @return the report meta data document
	 */
	public Document getPackageMetadataAsDoc(String pckSearchPath) {
		String packageMetaDataXML = getPackageMetadataAsXML(pckSearchPath);
		Document packageMetaDataDoc = null;
		if(packageMetaDataXML == null) return packageMetaDataDoc;
	
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
        factory.setNamespaceAware(true);
        factory.setCoalescing(true);
        factory.setIgnoringComments(true);
        // do not resolve external entities or DTDs
        try {
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
	        CognosLogUtil.writeErrorLog(e);
        }
        factory.setXIncludeAware(false);
 
        DocumentBuilder parser = null;
        try {
        	parser = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
			connection.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL,e.getMessage());
	        CognosLogUtil.writeErrorLog(e);
		}
        try {
        	packageMetaDataDoc = parser.parse(new InputSource(new StringReader(packageMetaDataXML)));
        } catch (SAXException e) {
			connection.setErrorInfo(ErrorCode.PUB_PARSE_XML_FAIL,e.getMessage());
	        CognosLogUtil.writeErrorLog(e);
        } catch (IOException e) {
			connection.setErrorInfo(ErrorCode.PUB_PARSE_XML_FAIL,e.getMessage());
	        CognosLogUtil.writeErrorLog(e);
        }
        return packageMetaDataDoc;
	}

	/**
	 * get selected package metadata node by its search path
	 * 
	 * @param rootNode root metadata node
	 * @param selectedNodeID selected report metadata node
	 * @return the metadata node
	 */
	private Node getSelectItemNode(Node rootNode, String selectedNodeID) {
		NodeList nodes = rootNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			Node fullNameNode = node.getAttributes().getNamedItem("fullName");
			if (fullNameNode != null) {
				String fullName = fullNameNode.getNodeValue();
				if (fullName != null && fullName.equalsIgnoreCase(selectedNodeID))	return node;
			}
			{
				Node targetNode = getSelectItemNode(node, selectedNodeID);
				if(targetNode != null)	{
	                return targetNode;
				}
			}
		}
		return null;
	}
}
