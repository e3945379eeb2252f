/*
 * Turns a package path into a simplified XML description of that package's metadata. getMetaData
 * checks the path with a CognosObject. getMetadata sends an XML metadata request through the
 * connection's report service wrapper. parseMetaData builds a DOM from the reply and passes it to
 * parseMetadata, which walks it with parseNode and its helpers. Only folders, query subjects,
 * dimensions, filters and calculations, with their contents, are copied into a new package root,
 * which is then serialized. The fields pck, oDom and eRoot are written during one getMetaData call
 * and read by the later steps, so the request step must run before parsing.
 */
package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is a facade class to provide metadata query functionality. Call
 * getMetaData to get metadata.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MetaData {

	/**
	 * Holds the names used both to recognise nodes in the reply and to name elements in the
	 * output. Several of them, such as att_folder, att_querySubject and att_level, are compared
	 * against element names, not attribute names.
	 */
	class MetaDataItemType {
		public static final String tag_root = "Content";
		public static final String tag_node = "Node";
		public static final String tag_namespace = "Namespace";
		public static final String att_name = "name";
		public static final String att_type = "type";
		public static final String att_path = "path";
		public static final String att_simplepath = "simple_path";
		public static final String att_field_type = "field_type";
		public static final String att_ref = "fullName";
		public static final String att_querySubject = "querySubject";
		public static final String att_package = "package";
		public static final String att_folder = "folder";
		public static final String att_dimension = "dimension";
		public static final String att_measurDimension = "measureDimension";
		public static final String att_regularDimension = "regularDimension";
		public static final String att_hierarchy = "hierarchy";
		public static final String att_level = "level";
		public static final String att_measure = "measure";
		public static final String att_measureFolder = "measureFolder";
		public static final String att_queryItem = "queryItem";
		public static final String att_queryItemFolder = "queryItemFolder";
		public static final String att_namespace = "namespace";
		public static final String att_catalog = "catalog";
		public static final String att_filter = "filter";
		public static final String att_expression = "expression";
		public static final String att_parameters = "parameters";
		public static final String att_parameter = "parameter";
		public static final String att_multivalued = "multivalued";
		public static final String att_calculation = "calculation";
	}

	/**
	 * The package whose path was sent in the request. parseMetadata reads its name and path for
	 * the output root, so getMetadata must set it first.
	 */
	private CognosObject pck 	= null;
	/**
	 * Created in parseMetadata, where it replaces the reply's own document element.
	 */
	private Element eRoot = null;  //the root of result document
	
	/**
	 * DOM of the last parsed reply. Every output element is created from it so that it can be
	 * appended into the same document.
	 */
	private Document oDom 		= null;

	/**
	 * Query package metadata based on the input parameter
	 * 
	 * @param oConnection
	 *            input
	 * @param packagePath
	 *            package path
	 * @return return metadata; if oConnection has invalid parameters, return
	 *         null. Consumer need check return metadata to ensure sucess
	 */
	public String getMetaData(CognosConnection oConnection, String packagePath) {
		// check target package
		if (null == packagePath || 0 == packagePath.length()) {
			oConnection.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);
			return null;
		}

		// A path is accepted only if the object exists, and the request then uses getObjPath
		// rather than the raw input string.
		CognosObject oObject = new CognosObject(oConnection, packagePath);
		if (!oObject.isObjectExist()) {
			oConnection.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);
			return null;
		}

		// getMetadata returns an empty string when the request throws, so null and empty are
		// handled alike below.
		String metaData = this.getMetadata(oConnection, oObject.getObjPath());
		if (null != metaData && metaData.length() > 0) {
			return parseMetaData(metaData, oConnection);
		} else {
			oConnection.setErrorInfo(ErrorCode.RR_GET_METADATA_FAIL);
			return null;
		}
	}

	/**
	 * parse return metadata to the specified format, then return it.
	 */
	private String parseMetaData(String metaData, CognosConnection oConnection) {
		// Drops everything up to and including the first "?>". For example, "<?xml
		// version='1.0'?><a/>" becomes "<a/>"; text without "?>" is parsed as is.
		int index = metaData.indexOf("?>");
		String strXML = index < 0 ? metaData : metaData.substring(index + 2);
		
		try {
			// oDom must be assigned before parseMetadata runs, because the element helpers create
			// nodes from this field rather than from their Document argument.
			oDom =CognosUtil.buildDOM(strXML);
			return parseMetadata(oDom, oConnection);
		}catch (ParserConfigurationException e){
			oConnection.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL, e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}catch (SAXException e){
			oConnection.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL, e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}catch (IOException e){
			oConnection.setErrorInfo(ErrorCode.OBJ_CONSTRUCT_DOM_FAIL,e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}catch (CognosException e) {
			oConnection.setErrorInfo(e.getErrorCode(), e.getMessage());
			CognosLogUtil.writeErrorLog(e);
		}
		
		return null;
	}

	/**
	 * Get metadata information for a given package.
	 * 
	 * @param oConnection
	 *            the Cognos connection
	 * @param path
	 *            the package path
	 * @return return a String type metadata information of the specified
	 *         package. If Cognos has error,return ""
	 */

	private String getMetadata(CognosConnection oConnection, String path) {
		String ret = null;
		// Stores the package so that parseMetadata can name the output root after it.
		pck = new CognosObject(oConnection, path);

		String packagePath = CognosUtil.translate2XMLString(path);
		StringBuilder strRequest = new StringBuilder();

		// The package path, after passing through translate2XMLString, becomes the request's
		// connection attribute.
		strRequest.append("<metadataRequest connection=\"").append(packagePath).append("\">"); 
		
		strRequest.append("<Metadata Depth='' ").append("no_collections='1'>"); 
		strRequest.append("<Properties>"); 
		
		// The parse methods later read name, datatype, _path, _ref, isNamespace and expression
		// from the reply. If one of these is not returned, the matching getNamedItem call yields
		// null and the following getNodeValue throws NullPointerException.
		strRequest.append("<Property name='*/@name'/>"); 
		strRequest.append("<Property name='*/@datatype'/>"); 
		strRequest.append("<Property name='*/@_path'/>"); 
		strRequest.append("<Property name='*/@_ref'/>"); 
		strRequest.append("<Property name='*/@isNamespace'/>"); 
		strRequest.append("<Property name='*/@usage'/>"); 
		strRequest.append("<Property name='*/@namespace'/>"); 
		strRequest.append("<Property name='*/@expression'/>"); 
		strRequest.append("<Property name='*/@refobj'/>"); 	
		
		// add to trace Folder, QuerySubject and DimensionInfo for MetaData
		strRequest.append("<Property name='./folder'/>"); 
		strRequest.append("<Property name='./querySubject'/>"); 
		strRequest.append("<Property name='./queryItem'/>"); 
		strRequest.append("<Property name='./queryItemFolder'/>"); 
		strRequest.append("<Property name='./measure'/>"); 
		strRequest.append("<Property name='./measureFolder'/>"); 
		strRequest.append("<Property name='./dimension'/>"); 
		strRequest.append("<Property name='./hierarchy'/>"); 
		strRequest.append("<Property name='./rootCaption'/>"); 
		strRequest.append("<Property name='./level'/>"); 
		strRequest.append("<Property name='./filter'/>"); 
		strRequest.append("<Property name='./calculation'/>"); 
		
		// one layer below folders
		strRequest.append("<Property name='./folder/*'/>"); 
		strRequest.append("</Properties>"); 
		strRequest.append("</Metadata>"); 
		strRequest.append("</metadataRequest>"); 

		try {
			// A CognosException is recorded on the connection and turned into an empty string.
			// getMetaData then also sets RR_GET_METADATA_FAIL for that case.
			ret = oConnection.getReportServiceWrapper().renderMetaDataRequest(strRequest.toString());
		} catch (CognosException e) {
			oConnection.setErrorInfo(e.getErrorCode(), e.getMessage());
			ret = "";
		}

		return ret;
	}

	/**
	 * This method will parse the return metadata document and correct some invalid information.
	 * @param oDoc The DOM object to be parsed.
	 * 
	 * @return the respond String.
	 */
	private String parseMetadata(Document oDoc, CognosConnection oConnection) throws CognosException {
		// Returns null with no error set; getMetaData passes that null straight to its caller.
		if (null == oDoc) {
			return null;
		}
		// The new root is named att_package and carries the name and path of pck, so pck must
		// already hold the requested package.
		this.eRoot = CognosUtil.createElement(oDom, MetaDataItemType.att_package, 
					new String[] { MetaDataItemType.att_name, MetaDataItemType.att_path },
					new String[] { this.pck.getObjName(), this.pck.getObjPath() });	

		Element eRootChild = oDoc.getDocumentElement();
		NodeList nlist = eRootChild.getChildNodes();
		// Only the first child of the reply's document element is walked; any later siblings are
		// not copied.
		if (null != nlist && nlist.getLength() > 0) {			
			parseNode(this.eRoot, nlist.item(0));			
		}
		
		// The old document element is removed before the new root is added, since a DOM document
		// may hold only one document element.
		oDoc.removeChild(eRootChild);
		oDoc.appendChild(this.eRoot);
		

		return CognosUtil.w3cDocument2XML(oDoc);
	}
	
	/**
	 * Parse all sub-node and generate a new package node.
	 */
	private void parseNode(Element parent, Node oNode) {
		if (null == oNode) {
			return;
		}
		
		// Unwanted nodes stop the walk here and add nothing. These include text nodes, whose name
		// is "#text", and folders, query subjects or dimensions that have no children.
		if (!isUsefulNode(oNode)) {
			//don't need record this node
			return;
		}
		
		// Names are compared ignoring case. isUsefulNode accepts exactly these five names, so
		// every node that gets this far takes one of the branches.
		if (oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_folder)) {
			parseFolderNode(parent, oNode);
		} else if (oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_querySubject)) {
			parseQuerySubjectNode(parent, oNode);
		} else if (oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_filter)) {
			parseFilterNode(parent, oNode);
		} else if (oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_dimension)) {
			parseDimensionNode(parent, oNode);
		} else if (oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_calculation)) {
			parseCalculationNode(parent, oNode);
		}
	}

	/**
	 * Check whether a Node is a needed node.
	 */
	private boolean isUsefulNode(Node oNode) {
		// A container counts only if it has at least one child node of any kind, text nodes
		// included.
		if (oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_folder) ||
				oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_querySubject) ||	
				oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_dimension)) {
			// folder, querySubject and dimension that do not have child are useless.
			NodeList children = oNode.getChildNodes();
			if (children.getLength() == 0) {
				return false;
			} else {
				return true;
			}
		} else if (oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_filter) ||
				oNode.getNodeName().equalsIgnoreCase(MetaDataItemType.att_calculation)) {
			// Filters and calculations have no children to check and are always kept.
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Copies the query subject's name only, then its query items and item folders. Any other
	 * child, text nodes included, is logged as unknown and skipped.
	 */
	private void parseQuerySubjectNode(Element parentElement, Node oNode) {
		Element eQuerySubject = CognosUtil.createElement(oDom,
				oNode.getNodeName(),
				new String[] { MetaDataItemType.att_name },
				new String[] { oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(), });

		NodeList children = oNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_folder)
					|| child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_queryItemFolder)) {
				parseQueryItemFolder(eQuerySubject, child);
			} else if (child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_queryItem)) {
				parseQueryItem(eQuerySubject, child);
			} else {
				CognosLogUtil.writeErrorLog("Unknow QuerySubject child:" + child.getNodeName());
			}
		}

		parentElement.appendChild(eQuerySubject);
	}	
	
	/**
	 * Applies the query subject rule recursively, so nested folders keep their depth. folder and
	 * queryItemFolder children both come here and keep their own element name.
	 */
	private void parseQueryItemFolder(Element parentElement, Node oNode) {
		Element folderElement = CognosUtil.createElement(oDom, oNode.getNodeName(), new String[] { MetaDataItemType.att_name },
				new String[] { oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(), });
		
		NodeList children = oNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_folder)
					|| child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_queryItemFolder)) {
				parseQueryItemFolder(folderElement, child);
			} else if (child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_queryItem)) {
				parseQueryItem(folderElement, child);
			} else {
				CognosLogUtil.writeErrorLog("Unknow QuerySubject child:" + child.getNodeName());
			}
		}

		parentElement.appendChild(folderElement);		
	}
	
	private void parseQueryItem(Element parentElement, Node oNode) {
		// The datatype attribute must be an integer string, or Integer.parseInt throws
		// NumberFormatException. Example: datatype 10 maps to integer, which isCFSupported
		// accepts, so an element with name, field_type integer and fullName taken from _ref is
		// added. Datatype 40 maps to binary, so only a log line is written and the item is
		// dropped.
		int datatypeCode = Integer.parseInt(oNode.getAttributes().getNamedItem("datatype").getNodeValue());
		String datatypeName = this.getDatatype(datatypeCode);
		if (this.isCFSupported(datatypeName)) {
			String eleName = oNode.getNodeName();
			String qName = oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue();
			String qRef = oNode.getAttributes().getNamedItem("_ref").getNodeValue();

			Element qItem = CognosUtil.createElement(oDom, eleName,
					new String[] { MetaDataItemType.att_name, MetaDataItemType.att_field_type, MetaDataItemType.att_ref },
					new String[] { qName, datatypeName, qRef, });
			parentElement.appendChild(qItem);
		} else {
			String errMsg = "The type(" + datatypeName + ") doesn't support for QueryItem: "
					+ oNode.getAttributes().getNamedItem("_path").getNodeValue();
			CognosLogUtil.writeErrorLog(errMsg);
		}
	}	
	
	private void parseFolderNode(Element parentElement, Node oNode) {
		NodeList children = oNode.getChildNodes();
		if (children.getLength() == 0) {
			return;
		}
		
		String nodeName;
		// An isNamespace value of exactly "0" keeps the reply's element name; any other value
		// renames the element to namespace.
		if (oNode.getAttributes().getNamedItem("isNamespace").getNodeValue().equals("0"))
		{
			nodeName = oNode.getNodeName();
		} else {
			nodeName = MetaDataItemType.att_namespace;
		}

		Element folder = CognosUtil.createElement(oDom, nodeName,
				new String[] { MetaDataItemType.att_ref, MetaDataItemType.att_name, MetaDataItemType.att_path },
				new String[] { oNode.getAttributes().getNamedItem("_ref").getNodeValue(),
						oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(),
						oNode.getAttributes().getNamedItem("_path").getNodeValue() });
		// Children go back through parseNode, so a folder can hold any of the five accepted kinds
		// at any depth.
		for (int i = 0; i < children.getLength(); i++) {
			parseNode(folder, children.item(i));
		}

		parentElement.appendChild(folder);		
	}
	
	
	private void parseDimensionNode(Element parentElement, Node oNode) {
		NodeList children = oNode.getChildNodes();
		// The element name is derived from the kinds of children the dimension has, not from its
		// own name.
		String nodeName = getDimensionType(oNode);
		
		Element dimension = CognosUtil.createElement(oDom, nodeName,
				new String[] { MetaDataItemType.att_ref, MetaDataItemType.att_name, MetaDataItemType.att_path },
				new String[] { oNode.getAttributes().getNamedItem("_ref").getNodeValue(),
						oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(),
						oNode.getAttributes().getNamedItem("_path").getNodeValue() });
		for (int i = 0; i < children.getLength(); i++) {
			parseDimensionChildNode(dimension, children.item(i));
		}

		parentElement.appendChild(dimension);		
	}

	/**
	 * The first child that is a measure, hierarchy or level decides the type. Example: children
	 * hierarchy then measure give regularDimension, because the loop stops at the hierarchy. With
	 * neither kind of child, the name stays dimension.
	 */
	private String getDimensionType(Node oNode) {
		String nodeName = "dimension";
		NodeList children = oNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equalsIgnoreCase(MetaDataItemType.att_measure)) {
				nodeName = MetaDataItemType.att_measurDimension;
				break;
			} else if (children.item(i).getNodeName().equalsIgnoreCase(MetaDataItemType.att_hierarchy)
					|| children.item(i).getNodeName().equalsIgnoreCase(MetaDataItemType.att_level)) {
				nodeName = MetaDataItemType.att_regularDimension;
				break;
			}
		}
		return nodeName;
	}
	
	/**
	 * No datatype is read for a calculation; its field_type is always the fixed value string.
	 */
	private void parseCalculationNode(Element parentElement, Node oNode) {
		Element calculationItem = CognosUtil.createElement(oDom, oNode.getNodeName(),
				new String[] { MetaDataItemType.att_name, MetaDataItemType.att_field_type, MetaDataItemType.att_ref },
				new String[] { oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(), "string",
						oNode.getAttributes().getNamedItem("_ref").getNodeValue(), });
		parentElement.appendChild(calculationItem);		
	}
	
	private void parseDimensionChildNode(Element parentElement, Node child) {
		// Container children such as hierarchy, level and folder become elements with field_type
		// string and are walked recursively. queryItem and measure children are typed the same way
		// as in parseQueryItem. Any other child, text included, is ignored without a log line.
		if(child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_hierarchy) ||
			child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_level) ||
			child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_folder) ||
			child.getNodeName().equalsIgnoreCase("folder")) {
			NodeList nlist = child.getChildNodes();
			String type = "string";

			// Only levels are dropped when empty; an empty hierarchy or folder still produces an
			// element.
			if(nlist.getLength()==0 && child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_level)) {
				//empty level
				return;
			}
			Element ele = CognosUtil.createElement(oDom, child.getNodeName(),
					new String[] {MetaDataItemType.att_ref, MetaDataItemType.att_name, MetaDataItemType.att_path, MetaDataItemType.att_field_type},
					new String[] {child.getAttributes().getNamedItem("_ref").getNodeValue(),child.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(),
						child.getAttributes().getNamedItem("_path").getNodeValue(),
						type});
			for(int i=0; i<nlist.getLength(); i++) {
				parseDimensionChildNode(ele, nlist.item(i));
			}
			parentElement.appendChild(ele);
			
		} else if(child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_queryItem) ||
				child.getNodeName().equalsIgnoreCase(MetaDataItemType.att_measure)) {
			Node oNode = child;
			String fieldType;
			// Same rule as parseQueryItem: the code must parse as an integer and map to a type
			// that isCFSupported accepts, otherwise the item is logged and skipped.
			int type = Integer.parseInt(oNode.getAttributes().getNamedItem("datatype").getNodeValue()); 	
			fieldType = this.getDatatype(type);
				
			if (this.isCFSupported(fieldType)) {
				Element ele = CognosUtil.createElement(oDom, oNode.getNodeName(),
					new String[] { MetaDataItemType.att_name, MetaDataItemType.att_field_type, MetaDataItemType.att_ref },
					new String[] { oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(), fieldType,
						oNode.getAttributes().getNamedItem("_ref").getNodeValue(), });
				parentElement.appendChild(ele);
			} else {
				String errMsg = "The type(" + fieldType + ") doesn't support for QueryItem: "
						+ oNode.getAttributes().getNamedItem("_path").getNodeValue();
				CognosLogUtil.writeErrorLog(errMsg);
			}		
			
		}	
	}
	
	/**
	 * Copies name, expression and _ref, so all three attributes must be present in the reply.
	 */
	private void parseFilterNode(Element parentElement, Node oNode) {
		Element eFilterItem = CognosUtil.createElement(oDom,
				oNode.getNodeName(),
				new String[] { MetaDataItemType.att_name, MetaDataItemType.att_expression, MetaDataItemType.att_ref },
				new String[] {
						oNode.getAttributes().getNamedItem(MetaDataItemType.att_name).getNodeValue(),
						oNode.getAttributes().getNamedItem(MetaDataItemType.att_expression).getNodeValue(),
						oNode.getAttributes().getNamedItem("_ref").getNodeValue(), });
		parentElement.appendChild(eFilterItem);		
	}	

	/**
	 * Accepts six of the names getDatatype can return, ignoring case. Every other mapped name,
	 * such as binary, blob, timeInterval or unknown, is rejected.
	 */
	private boolean isCFSupported(String type) {
		if(	type.equalsIgnoreCase("date") || type.equalsIgnoreCase("integer") 	|| type.equalsIgnoreCase("real") ||
			type.equalsIgnoreCase("string") || type.equalsIgnoreCase("time") || type.equalsIgnoreCase("timestamp")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Maps the numeric datatype code from the reply to a type name. Several codes share a name:
	 * 20, 21, 30, 31 and 32 all give real, and a code without a case gives unknown.
	 */
	private String getDatatype(int datatypeCode) {
		String datatypeName;
		switch (datatypeCode) {
		case 10: case 11: case 12:  
			datatypeName = "integer";
			break;
		case 20: case 21:
		case 30: case 31: case 32:
			datatypeName = "real";
			break;
		case 40:
			datatypeName = "binary";
			break;
		case 41:
			datatypeName = "binaryLength16";
			break;
		case 50:
			datatypeName = "date";
			break;
		case 51:
			datatypeName = "time";
			break;
		case 52:
			datatypeName = "timestamp";
			break;
		case 53:
			datatypeName = "timeInterval";
			break;
		// Codes 60, 61, 95 and 96 all become string. Code 62 gets its own name, which
		// isCFSupported does not accept.
		case 60: case 61: case 95: case 96:
			datatypeName = "string";
			break;
		case 62:
			datatypeName = "characterLength32";
			break;
		case 70:
			datatypeName = "blob";
			break;
		case 71:
			datatypeName = "textBlob";
			break;
		case 72:
			datatypeName = "blobArray";
			break;
		case 80:
			datatypeName = "databaseKey";
			break;
		default:
			datatypeName = "unknown";
		}
		return datatypeName;	
	}
}
