package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.Constant;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.common.ReportSpecItem;
import com.obvezo.cognos.servicewrapper.BaseParameterWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.attachments.AttachmentPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the helper class to generate data for a report created on a Cognos package.
 * It extends com.obvezo.cognos.helper.DataGenerator.java.
 * 
 * The constructed list of report items is based on the list of selected strings
 * sent by the caller.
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
public class PackageDataGenerator extends DataGenerator {
	// the following list is used to construct java object list for ReportGenerator.createReportSpecification()
	private List<ReportSpecItem> reportSpecItems = new ArrayList<ReportSpecItem>();

	public PackageDataGenerator(CognosConnection connection) {
		super(connection);
	}
	
	/** 
	 * generate data in the client side
	 * 
	 * @param pckSearchPath the report package search path
	 * @param selectedQueryItems selected report items
	 * @param parameters report parameters
	 * @param parameterValues parameter values
	 * @param autoSummary is the data summary
	 * @return the error code
	 */
	public int generateData(final String pckSearchPath, final String[] selectedQueryItems, 
			final String[] parameters, final String[] parameterValues, final boolean autoSummary) {
		generateDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				connection.setErrorInfo(ErrorCode.SUCCESSFUL);

				// create report spec based on the specification items (list of selected data nodes from package metadata tree)
				constructReportSpecItems(pckSearchPath, selectedQueryItems);	// construct report items from the list of selected strings
				if(reportSpecItems.size() == 0) { // no report item could be constructed
					connection.setErrorInfo(ErrorCode.RR_CREATE_REPORT_FAIL);
					return;
				}
				ReportGenerator reportGenerator = new ReportGenerator(); 
				String reportSpecXML = reportGenerator.createReportSpecification(pckSearchPath, reportSpecItems, true, autoSummary, cognosVersion[0]);
				if(reportSpecXML == null) { // report specification could not be created
					connection.setErrorInfo(ErrorCode.RR_CREATE_REPORT_FAIL); 
					return;
				}
				// make the created report specification XML compatible with the version of the target Cognos SDK
				for (int v = 0; v < cognosVersion.length; v++) {
					connection.setErrorInfo(ErrorCode.SUCCESSFUL);
					String revisedSpecXML = ReportGenerator.reviseReportSpecVersionBeforeRender(reportSpecXML, cognosVersion[v]);
					if (revisedSpecXML == null) {
						if (v == cognosVersion.length-1) {
							connection.setErrorInfo(ErrorCode.RR_CREATE_REPORT_FAIL);
						}
						continue;
					}
	
					typeList = reportGenerator.getColumnStorageTypes();
					checkDateTypeSelected();
					columnCount = typeList.length;
	
					// check report parameters
					ReportHelper reportHelper = new ReportHelper(connection);
					List<BaseParameterWrapper> parameterWrappers = reportHelper.getReportSpecificationParameters(revisedSpecXML);
					if(connection.getGenerator().checkParameters(parameterWrappers, parameters, parameterValues) != ErrorCode.SUCCESSFUL) {
						continue;
					}
	
					// render the report specification
					Object attachment = helper.renderReportSpecification(revisedSpecXML, parameters, parameterValues, Constant.REP_CSV);

					if(attachment != null) {
						if(attachment instanceof AttachmentPart || attachment instanceof File) {
							PackageDataGenerator.this.attachment = attachment;
							parseAttachment();
							return;
						} else { //simple data
							int errorCode = connection.getReportServiceWrapper().getErrorCode();
							if(errorCode != ErrorCode.SUCCESSFUL) {//system error
								connection.setErrorInfo(errorCode);
							} else {//null data
								connection.setErrorInfo(ErrorCode.RR_UNKNOWN_TYPE_OUTPUT);
							}
						}
					} else {
						int errorCode = connection.getReportServiceWrapper().getErrorCode();
						if(errorCode != ErrorCode.SUCCESSFUL) {//system error
							connection.setErrorInfo(errorCode);
						} else {
							connection.setErrorInfo(ErrorCode.RR_RENDER_REPORT_FAIL);
						}
					}
				}
			}
		});
        generateDataThread.start();
		
		try {
			while(!cancel && generateDataThread.isAlive()) {
				Thread.sleep(100);
			}
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		if(cancel){
			helper.cancelDataGeneration();
		}
        cancel = false;
		generateDataThread.interrupt();
		generateDataThread = null;
		return connection.getErrorCode();
	}
	
	/**
	 * construct report spec items from selected data nodes
	 * 
	 * @param pckSearchPath the report package search path
	 * @param selectedQueryItems selected report items
	 */
	private void constructReportSpecItems(String pckSearchPath, String[] selectedQueryItems) {
		PackageHelper packageHelper = new PackageHelper(connection);
		Document metaDataDoc= packageHelper.getPackageMetadataAsDoc(pckSearchPath);

		if(metaDataDoc != null) getReportSpecItems(metaDataDoc, selectedQueryItems);
		else reportSpecItems.clear();
	}
	
	/**
	 * get report spec items
	 * 
	 * @param packageMetaDataDoc the report package metadata document
	 * @param selectedItems selected report items
	 */
	private void getReportSpecItems(Document packageMetaDataDoc, String[] selectedItems) {
		reportSpecItems.clear();
		Element rootElement = packageMetaDataDoc.getDocumentElement();

		// construct list of report items for the selected item IDs
		for (String selectedItemID: selectedItems) {
			getSelectItemsInformation(rootElement, selectedItemID);
		}
	}
	
	/**
	 * get information about each selected report item node
	 * 
	 * @param rootNode root metadata node
	 * @param selectedQNodeID selected report metadata node
	 */
	private void getSelectItemsInformation(Node rootNode, String selectedQNodeID) {
		Node selectedItemNode = getSelectItemNode(rootNode, selectedQNodeID);
		if(selectedItemNode != null) parseSelectItem(selectedItemNode);

	}
	
	/**
	 * get selected package metadata node by its search path
	 * 
	 * @param rootNode root metadata node
	 * @param selectedNodeID selected report metadata node
	 * @return the metadata node, or null if not found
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
	
	/**
	 * parse selected report metadata node and add to report item list
	 * 
	 * @param node metadata node
	 */
	private void parseSelectItem(Node node) {
		ReportSpecItem reportItem = null;
		String nodeName = node.getNodeName();
		if(nodeName.equalsIgnoreCase("queryItem")) {
			String type = getQueryItemType(node);
			// under a level it is a member property, under a query subject a data item
			if (type != null) {
				if (type.equalsIgnoreCase("dataItemMemberProperty")) {
					reportItem = parseQueryDMItemInfo(node);
				}
				else if (type.equalsIgnoreCase("dataItem")) {
					reportItem = new ReportSpecItem();
					reportItem.itemType = "dataItem";
					reportItem.att_queryItemName = node.getAttributes().getNamedItem("name").getNodeValue();
					reportItem.att_queryItemfullname = node.getAttributes().getNamedItem("fullName").getNodeValue();
					reportItem.att_datetype = node.getAttributes().getNamedItem("field_type").getNodeValue();
				}
			}
		}
		else if(nodeName.equalsIgnoreCase("hierarchy")) {
			reportItem = parseDMHierarchyInfo(node);
		}
		else if(nodeName.equalsIgnoreCase("level")) {
			reportItem = parseDMLevelInfo(node);
		}
		else if(nodeName.equalsIgnoreCase("measure")) {
			reportItem = parseDMMeasureInfo(node);
		}
		else if (nodeName.equalsIgnoreCase("filter")) { // include a filter
			reportItem = parseDetailFilterInfo(node);
		}
        else if (nodeName.equalsIgnoreCase("calculation")) { // include a calculation
        	reportItem = parseCalculationInfo(node);
	        ReportSpecItem.isIncludeCalculations = true;
        }

		if(reportItem != null) reportSpecItems.add(reportItem);
	}
	
	/**
	 * get the type of a query item node.
	 * if it is under a level, then it is a member property, under a query subject a data item
	 * 
	 * @param node query item node
	 * @return "dataItemMemberProperty", "dataItem" or null
	 */
	private String getQueryItemType(Node node){		
		if (node == null)
			return null;

		Node prevNode = null;
		Node parentNode = node;		

		while (true) {
			prevNode = parentNode;
			parentNode = prevNode.getParentNode();

			if (parentNode == null )
				return null;

			if (parentNode.getNodeName().equalsIgnoreCase("querySubject"))
				return "dataItem";
			else if(parentNode.getNodeName().equalsIgnoreCase("level"))
				return "dataItemMemberProperty";
		}
	}

	/**
	 * Given a starting node and a node name, return the parent node in the hierarchical tree.
	 * @param node		Starting node.
	 * @param nodeName	Name of target node.
	 * @return			Target node.
	 */
	private Node lookupUperNode(Node node, String nodeName) {
		Node prevNode = null;
		Node parentNode = null;	

		if (node == null)
			return null;
		if (nodeName == null || nodeName.length() == 0)
			return null;

		parentNode = node;

		while (true) {
			prevNode = parentNode;
			parentNode = prevNode.getParentNode();

			if (parentNode == null)
				return null;
			if (parentNode.getNodeName().equalsIgnoreCase(nodeName))
				return parentNode;
		}
	}
	
	/**
	 * parse the selected dimension member property information
	 * 
	 * @param node member property node
	 * @return report item spec
	 */
	private ReportSpecItem parseQueryDMItemInfo(Node node) {
		ReportSpecItem reportItem  = new ReportSpecItem();
		reportItem .itemType = "dataItemMemberProperty";
		reportItem.att_queryItemName = node.getAttributes().getNamedItem("name").getNodeValue() ;
		reportItem.att_queryItemfullname = node.getAttributes().getNamedItem("fullName").getNodeValue();
		reportItem.att_datetype = node.getAttributes().getNamedItem("field_type").getNodeValue();
		
		// For LUN, get its father level node's fullName attribute
		Node levelUN = lookupUperNode(node, "level");
		if (levelUN != null) {
			reportItem.att_LUN = levelUN.getAttributes().getNamedItem("fullName").getNodeValue() ;
			reportItem.att_levelName = levelUN.getAttributes().getNamedItem("name").getNodeValue() ;
		}
		else return null;
			
		// For HUN, get its father hierarchy node's fullName attribute
		Node hierarchyUN = lookupUperNode(node, "hierarchy");
		if (hierarchyUN != null) {
			reportItem.att_HUN = hierarchyUN.getAttributes().getNamedItem("fullName").getNodeValue() ;
			reportItem.att_hierarchyName = hierarchyUN.getAttributes().getNamedItem("name").getNodeValue() ;
		}
		else return null;

		// For DUN, get its father dimension node's fullName attribute
		Node dimensionUN = lookupUperNode(node, "regularDimension");
		if (dimensionUN != null) {
			reportItem.att_DUN = dimensionUN.getAttributes().getNamedItem("fullName").getNodeValue() ;
			reportItem.att_dimensionName = dimensionUN.getAttributes().getNamedItem("name").getNodeValue() ;
		}
		else return null;
	
		return reportItem;
	}
	
	/**
	 * parse the selected dimension level information
	 * 
	 * @param node dimension level node
	 * @return report item spec
	 */
	private ReportSpecItem parseDMLevelInfo(Node node) {
		ReportSpecItem reportItem  = new ReportSpecItem();
		reportItem .itemType = "dataItemLevelSet";
		reportItem.att_levelName = node.getAttributes().getNamedItem("name").getNodeValue() ;
        reportItem.att_LUN = node.getAttributes().getNamedItem("fullName").getNodeValue();
		// a level node may not have a "field_type" attribute
		if(node.getAttributes().getNamedItem("field_type") != null) {
            reportItem.att_datetype = node.getAttributes().getNamedItem("field_type").getNodeValue();
        } else {
            reportItem.att_datetype = "string";
         }
		
		// For HUN, get its father hierarchy node's fullName attribute
		Node hierarchyUN = lookupUperNode(node, "hierarchy");
		if (hierarchyUN != null) {
			reportItem.att_HUN = hierarchyUN.getAttributes().getNamedItem("fullName").getNodeValue() ;
			reportItem.att_hierarchyName = hierarchyUN.getAttributes().getNamedItem("name").getNodeValue() ;
		}
		else return null;

		// For DUN, get its father dimension node's fullName attribute
		Node dimensionUN = lookupUperNode(node, "regularDimension");
		if (dimensionUN != null) {
			reportItem.att_DUN = dimensionUN.getAttributes().getNamedItem("fullName").getNodeValue() ;
			reportItem.att_dimensionName = dimensionUN.getAttributes().getNamedItem("name").getNodeValue() ;
		}

		return reportItem;
	}
	
	/**
	 * parse the selected dimension hierarchy information
	 * 
	 * @param node dimension hierarchy node
	 * @return report item spec
	 */
	private ReportSpecItem parseDMHierarchyInfo(Node node) {
		ReportSpecItem reportItem  = new ReportSpecItem();
		
		reportItem .itemType = "dataItemHierarchySet";
		reportItem.att_hierarchyName = node.getAttributes().getNamedItem("name").getNodeValue() ;
        reportItem.att_HUN = node.getAttributes().getNamedItem("fullName").getNodeValue();
		// a hierarchy node may not have a "field_type" attribute
		if(node.getAttributes().getNamedItem("field_type") != null) {
            reportItem.att_datetype = node.getAttributes().getNamedItem("field_type").getNodeValue();
        } else {
            reportItem.att_datetype = "string";
         }
		
		// For DUN, get its father dimension node's fullName attribute
		Node dimensionUN = lookupUperNode(node, "regularDimension");
		if (dimensionUN != null) {
			reportItem.att_DUN = dimensionUN.getAttributes().getNamedItem("fullName").getNodeValue() ;
			reportItem.att_dimensionName = dimensionUN.getAttributes().getNamedItem("name").getNodeValue() ;
		}
		else return null;

		return reportItem;
	}

	/**
	 * parse the selected dimension measure information
	 * 
	 * @param node measure node
	 * @return report item spec
	 */
	private ReportSpecItem parseDMMeasureInfo(Node node) {
		ReportSpecItem reportItem  = new ReportSpecItem();
		
		reportItem .itemType = "dataItemMeasure";
		reportItem.att_measureName = node.getAttributes().getNamedItem("name").getNodeValue() ;
        reportItem.att_MUN = node.getAttributes().getNamedItem("fullName").getNodeValue();

		// a measure node may not have a "field_type" attribute
		if(node.getAttributes().getNamedItem("field_type") != null) {
            reportItem.att_datetype = node.getAttributes().getNamedItem("field_type").getNodeValue();
        } else {
            reportItem.att_datetype = "string";
         }
		
		// For DUN, get its father measure dimension node's fullName attribute
		Node dimensionUN = lookupUperNode(node, "measureDimension");
		if (dimensionUN != null) {
			reportItem.att_DUN = dimensionUN.getAttributes().getNamedItem("fullName").getNodeValue() ;
			reportItem.att_dimensionName = dimensionUN.getAttributes().getNamedItem("name").getNodeValue() ;
		}
		else return null;

		return reportItem;
	}
	
	/**
	 * parse the selected filter information
	 * 
	 * @param node filter node
	 * @return report item spec
	 */
	private ReportSpecItem parseDetailFilterInfo(Node node) {
		ReportSpecItem reportItem  = new ReportSpecItem();
		reportItem .itemType = "detailFilter";
		reportItem.att_filterExpression = node.getAttributes().getNamedItem("fullName").getNodeValue();
		return reportItem;
	}
	
	/**
	 * Parse the selected caclculations information.
	 * 
	 * @param node calculation node
	 * @return report item spec
	 */
	private ReportSpecItem parseCalculationInfo(Node node) {
		ReportSpecItem reportItem  = new ReportSpecItem();
		
		// a calculation is added as a "dataItem"
		reportItem .itemType = "dataItem";
		
		reportItem.att_queryItemName = node.getAttributes().getNamedItem("name").getNodeValue() ;
		
		reportItem.att_queryItemfullname = node.getAttributes().getNamedItem("fullName").getNodeValue();

		reportItem.att_datetype = node.getAttributes().getNamedItem("field_type").getNodeValue();
		
		return reportItem;
	}
	
	
	/**
	 * create the report specification for the selected items and parameters
	 * 
	 * @param pckSearchPath the report package search path
	 * @param selectedQueryItems selected report items
	 * @param parameters report parameters
	 * @param autoSummary is the data summary
	 * @param cognosVersion the target cognos sdk version
	 * @return the report specification as xml string
	 */
	public String createReportSpecification(String pckSearchPath, String[] selectedQueryItems, String[] parameters, boolean autoSummary, int cognosVersion) {
		// create selectedQueryItemNames, which combines selectedQueryItems and parameters
	    String[] selectedQueryItemNames =  new String[selectedQueryItems.length + parameters.length];
		int index = 0;
	    for (String itemID : selectedQueryItems) {
	    	selectedQueryItemNames[index++] = itemID ;
	    }
	    for (String itemID : parameters) {
	    	selectedQueryItemNames[index++] = itemID ;	    	
	    }
	    
	    constructReportSpecItems(pckSearchPath, selectedQueryItemNames);
		
		ReportGenerator reportGenerator = new ReportGenerator(); 
		return reportGenerator.createReportSpecification(pckSearchPath, reportSpecItems, true, autoSummary, cognosVersion);
	}
}
