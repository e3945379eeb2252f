package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.ActionLogBuilder;

import java.rmi.RemoteException;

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
public class ActionScriptPlayer {
	private ActionLogBuilder builder = null;
	private CognosConnection conn = null;
	private String language = "";
	private String namespace = "";

	/**
	 * constructor
	 * 
	 * @param conn
	 * @param language
	 * @param namespace
	 */
	public ActionScriptPlayer(CognosConnection conn, String language,
			String namespace) {
		this.conn = conn;
		this.language = language;
		this.namespace = namespace;
		this.builder = ActionLogBuilder.createNewModelActionLog(language,
				this.namespace);
	}

	/**
	 * 
	 * @param dataSourceName
	 * @param tableName
	 */
	public void createActionScript(String dataSourceName, String tableName) {
		// adds a reference to the named data source to a model. A data source
		// is a source of data that can be accessed by a query.
		this.builder.addDataSource(this.namespace, dataSourceName);

		// creates a dbquerysubject for the specified table.
		this.builder.createDbQuerySubjectForTable(this.namespace,
				this.namespace, tableName, this.language);
	}

	public void createActionScript(String dataSourceName, String tableName,
			String pckPath, String pckName) {
		// check pckPath
		CognosObject cognosObj = new CognosObject(this.conn, pckPath);
		if (!cognosObj.isObjectExist()) {
			conn.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);
			CognosLogUtil.writeErrorLog("Invalid package path.");
			return;
		}

		String path = cognosObj.getObjPath();
		// adds a reference to the named data source to a model. A data source
		// is a source of data that can be accessed by a query.
		this.builder.addDataSource(this.namespace, dataSourceName);

		// creates a dbquerysubject for the specified table.
		this.builder.createDbQuerySubjectForTable(this.namespace,
				this.namespace, tableName, this.language);

		// create package
		this.builder.createPackage(this.namespace, this.namespace, pckName,
				this.language);
		this.builder.publishPackage(pckName, path);
	}

	public void publishPackage() {
		try {
			conn.getMetadataServiceWrapper().updateMetadata(
					this.builder.getMDProviderActionLogXML());
		} catch (RemoteException e) {
			CognosLogUtil.writeErrorLog(e);
			conn
					.setErrorInfo(ErrorCode.PP_PUBLISH_PCK_FAIL, CognosLogUtil
							.getErrorInforLogfile());
		}
	}

	public String getActionScript() {
		return this.builder.getScriptPlayerActionLogXML(this.language);
	}
}
