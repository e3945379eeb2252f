/*
 * Holds one user's credentials, logs them on through a ContentManagerServiceWrapper, and answers
 * later questions about the logged-on account. logon either tests anonymous access with a query on
 * "~" or builds a credential XML document and sends it, turning failures into numeric
 * CognosException codes. logon must run first, because it stores the wrapper that logoff,
 * getMyFolderSearchPath and the private helpers use.
 */
package com.obvezo.cognos.servicewrapper;

import com.cognos.developer.schemas.bibus._3.Account;
import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosPropEnum;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Copyright(
"\r\n\r\n" +
"Licensed Materials - Property of Example Corp.\r\n\r\n" +
"Example Products: Modeler Common\r\n\r\n" +
"© Copyright Example Corp. 1994, 2011\r\n\r\n" +
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
"Schedule Contract with Example Corp.\r\n\r\n")
public class Logon {
	private String userID = "";
	private String password = "";
	private String nameSpace = "";
	private boolean anonymous = true;
	private ContentManagerServiceWrapper cmServiceWrapper;
	/**
	 * Appended to the account's search path to address that account's folder of this name.
	 */
	private final String myFolderPatterm = "/folder[@name='My Folders']";

	public Logon(boolean anonymous, String nameSpace, String userID, String password) {
		this.anonymous = anonymous;
		this.nameSpace = nameSpace;
		this.userID = userID;
		this.password = password;
	}

/**
	 * Log on to Cognos with or without security
	 * @param wrapper
	 * @return
	 * @throws CognosException
	 */
	public int logon(ContentManagerServiceWrapper wrapper) throws CognosException{
		// Stored before branching, so later calls reuse this same wrapper.
		this.cmServiceWrapper = wrapper;
		if(anonymous) {
			return doTestForAnonymous();
		}
		else {
			String logonRequst = getLogonRequest(); 
			if(logonRequst == null) {
				// Returns 11 when the request XML could not be built; getLogonRequest has already
				// logged that failure.
				return ErrorCode.CL_INVALID_CREDENTIAL;
			}
			try {
				wrapper.logon(logonRequst);
				return ErrorCode.SUCCESSFUL;
			} catch (RemoteException e) {
				CognosLogUtil.writeErrorLog(e);
				// The cause inside the RemoteException picks the code: an unknown host gives 8, a
				// ConnectException gives 9, and anything else gives 1 with the log file details.
				if(e.detail instanceof UnknownHostException) {
					throw new CognosException(ErrorCode.CL_HOST_NOT_FOUND);
				}
				else if(e.detail instanceof ConnectException) {
					throw new CognosException(ErrorCode.CL_CONNECT_REFUSED);
				}
				else {
					throw new CognosException(ErrorCode.CL_CONNECT_FAIL, CognosLogUtil.getErrorInforLogfile());
				}
			}
			catch(Exception e){
				CognosLogUtil.writeErrorLog(e);
				throw new CognosException(ErrorCode.CL_CONNECT_FAIL, CognosLogUtil.getErrorInforLogfile());
			}
		}
	}

	public void logoff() {
		// Credentials are cleared before the remote call, so they are gone even when logoff fails;
		// remote errors are only logged.
		nameSpace = "";
		userID = "";
		password = "";
		try {
			this.cmServiceWrapper.logoff();
		} catch (RemoteException e) {
			CognosLogUtil.writeErrorLog(e);
		}
	}
	
	public String getMyFolderSearchPath()
	{
		String searchPath = null;
			Account logonAccount = getLogonAccount();
			if(logonAccount != null){
				// Example: an account path P yields P/folder[@name='My Folders']; when no account
				// is found, the method returns null.
				searchPath = logonAccount.getSearchPath().getValue() + this.myFolderPatterm;
			}

		return searchPath;
	}

	/**
	 * Test if the user can log on as anonymous 
	 * @return
	 * @throws CognosException
	 */
	private int doTestForAnonymous() throws CognosException{
			int result = ErrorCode.SUCCESSFUL;
			try {
				// An empty result for "~" returns 6 instead of throwing, and a non-empty one keeps
				// 0; exceptions that are not remote also return a code, 7, instead of throwing.
				if(this.cmServiceWrapper.runQuery("~", new ArrayList<CognosPropEnum>()).size() == 0) { 
					result = ErrorCode.CL_ANALYMOUS_ACCESS_DENY;
				}
			} catch (RemoteException e) {
				CognosLogUtil.writeErrorLog(e);
				if(e.detail instanceof UnknownHostException) {
					throw new CognosException(ErrorCode.CL_HOST_NOT_FOUND);
				}
				else if(e.detail instanceof ConnectException) {
					throw new CognosException(ErrorCode.CL_CONNECT_REFUSED);
				}
				else if(e instanceof AxisFault) {
					throw new CognosException(ErrorCode.CL_CONNECT_FAIL, CognosLogUtil.getErrorInforLogfile());
				}
				else {
					throw new CognosException(ErrorCode.CL_SERVER_URL_ERROR);
				}
			}
			catch(Exception e){
				result = ErrorCode.CL_SERVER_URL_ERROR;
			}
			return result;
	}

	/**
	 * Retrieve account info from cognos server
	 * @return
	 */
	private Account getLogonAccount() {
		Account account = null;
		try {
			List<BaseClassWrapper> wrappers = cmServiceWrapper.runQuery("~", Arrays.asList(CognosPropEnum.searchPath)); 
			// Each returned object is cast to Account, and the loop leaves the last one as the
			// result.
			if(wrappers.size() > 0) {
				for(BaseClassWrapper w: wrappers) {
					account =  (Account)w.getBaseClass();
				}
			}
		} catch (RemoteException e) {
			CognosLogUtil.writeErrorLog(e);
		}
		return account;
	}
	/**
	 * Build a logon request
	 * @return
	 */
	private String getLogonRequest() {
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);

			DocumentBuilder db = factory.newDocumentBuilder();

			Document document = db.newDocument();
			Element credential = document.createElement("credential");
			Element nsElement = document.createElement("namespace");
			// The document has the shape credential containing namespace, username and password,
			// each filled from the fields as text content.
			nsElement.setTextContent(nameSpace);
			Element userElement = document.createElement("username");
			userElement.setTextContent(userID);
			Element passwordElement = document.createElement("password");
			passwordElement.setTextContent(password);

			credential.appendChild(nsElement);
			credential.appendChild(userElement);
			credential.appendChild(passwordElement);
			document.appendChild(credential);
			String requestStr = CognosUtil.w3cDocument2XML(document);
			// Drop anything before the root element, such as the XML declaration
			int index = requestStr.indexOf("<credential>");
			// When the root tag is not found (-1) or already starts the string (0), the string is
			// returned whole.
			if(index > 0) {
				requestStr = requestStr.substring(index);
			}
			return requestStr;
		} catch (Exception e) {
			CognosLogUtil.writeErrorLog(e);
			return null;
		} 
	}


}
