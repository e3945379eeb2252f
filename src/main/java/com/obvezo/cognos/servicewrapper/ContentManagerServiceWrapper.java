/*
 * Holds one content manager SOAP port, built from a WSDL URL, and exposes logon, logoff and object
 * queries over it. Every call goes through getCMService, which reads the biBus header from the
 * previous response; when the inherited getHeaderObject builds one from it, that header replaces
 * the outgoing headers, so session state follows from call to call. runQuery wraps each returned
 * object in a BaseClassWrapper and translates the caller's property list through getPropEnums.
 * getDataSources asks for a fixed property set and keeps only the names.
 */
package com.obvezo.cognos.servicewrapper;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.DataSource;
import com.cognos.developer.schemas.bibus._3.OrderEnum;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosPropEnum;
import com.obvezo.cognos.common.ErrorCode;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

@Copyright(
"\r\n\r\n" +
"Licensed Materials - Property of Example Corp.\r\n\r\n" +
"Example Products: Modeler Common\r\n\r\n" +
"© Copyright Example Corp. 1994, 2011\r\n\r\n" +
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
"Schedule Contract with Example Corp.\r\n\r\n")
public class ContentManagerServiceWrapper extends ServiceWrapper {
	/**
	 * Set once in the constructor; the Axis stub behind it also holds the request and response
	 * headers that getCMService swaps.
	 */
	private ContentManagerService_PortType cmService;
	
	/**
	 * 
	 * @param wsdlURLStr
	 * @return
	 * @throws javax.xml.rpc.ServiceException
	 * @throws java.net.MalformedURLException
	 */
	public static ContentManagerServiceWrapper createServiceWrapper(
			String wsdlURLStr) throws ServiceException, MalformedURLException {
		return new ContentManagerServiceWrapper(wsdlURLStr);
	}
	
	/**
	 * 
	 * @param wsdlURLStr
	 * @throws javax.xml.rpc.ServiceException
	 * @throws java.net.MalformedURLException
	 */
	private ContentManagerServiceWrapper(String wsdlURLStr) throws ServiceException,
			MalformedURLException {
		ContentManagerService_ServiceLocator cmServiceLocator = new ContentManagerService_ServiceLocator();
		
		// new URL throws MalformedURLException for a string that is not a well-formed URL, so a
		// bad address fails here rather than on the first remote call.
		cmService = cmServiceLocator.getcontentManagerService(new URL(wsdlURLStr));
	}
	
	/**
	 * Logon to the Cognos server
	 * @param logonRequst
	 * @throws java.rmi.RemoteException
	 */
	public void logon(String logonRequst) throws RemoteException {
		// The credential XML is sent as encoded XML together with an empty search-path array.
		getCMService().logon(new XmlEncodedXML(logonRequst), new SearchPathSingleObject[]{});
	}
	
	/**
	 * Logoff from the server
	 * @throws java.rmi.RemoteException
	 */
	public void logoff() throws RemoteException {
		getCMService().logoff();
	}
	
	/**
	 * Run a simple query
	 * @param searchPath
	 * @param propList
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public List<BaseClassWrapper> runQuery(String searchPath, List<CognosPropEnum> propList) throws RemoteException {
		List<BaseClassWrapper> wrappers = new ArrayList<BaseClassWrapper>();
		// A null path gives an empty list without contacting the server; propList must still be
		// non-null, because getPropEnums iterates over it.
		if(searchPath == null) {
			return wrappers;
		}
		if(getCMService() != null) {
			// Results are requested in ascending order of default name, so callers get a
			// name-ordered list.
			Sort[] sorts = new Sort[]{new Sort()};
			sorts[0].setOrder(OrderEnum.ascending);
			sorts[0].setPropName(PropEnum.defaultName);
			
			BaseClass[] bcs = getCMService().query(
					new SearchPathMultipleObject(searchPath),
					getPropEnums(propList),
					sorts, 
					new QueryOptions());
			// A null or empty server reply leaves the list empty rather than returning null.
			if(bcs != null && bcs.length > 0) {
				for(BaseClass bc : bcs) {
					wrappers.add(new BaseClassWrapper(bc));
				}
			}
		}
		
		return wrappers;
	}
	
	/**
	 * Get data sources
	 * @return
	 * @throws CognosException
	 */
	public List<String> getDataSources() throws CognosException {
		List<String> dataSources = new ArrayList<String>();
		// A fixed property set that ignores any caller list; only the default name is read
		// afterwards.
		PropEnum[] pes = new PropEnum[] {PropEnum.defaultName, PropEnum.user, PropEnum.credentials, PropEnum.searchPath,
        PropEnum.version, PropEnum.consumers, PropEnum.connectionString, PropEnum.credentialNamespaces,
        PropEnum.permissions, PropEnum.policies, PropEnum.connections};
		try {
			// An empty Sort array requests no ordering, so names keep the order the server
			// returns.
			BaseClass[] bcs = getCMService().query(
					new SearchPathMultipleObject("CAMID(\":\")/dataSource"), 
					pes, 
					new Sort[0], 
					new QueryOptions());
			if(bcs != null && bcs.length > 0) {
				for(BaseClass bc : bcs) {
					dataSources.add(((DataSource)bc).getDefaultName().getValue());
				}
			}
		} catch (RemoteException e) {
			// Remote failures are logged, then rethrown as CognosException code 905, which does
			// not carry the original exception.
			CognosLogUtil.writeErrorLog(e);
			throw new CognosException(ErrorCode.PUB_GET_DATASOURCE_FAIL);
		}
		
		return dataSources;
	}	
	
	/**
	 * @return the cmService
	 */
	public ContentManagerService_PortType getCMService() {
		// Also used by MetadataServiceWrapper, which reads this port's response header as its
		// fallback; this path never aborts the session and passes an empty server version.
		return getCMService(false, "");
	}
	
	/**
	 * Carries the biBus header of the last response over to the next request.
	 * @param abortSession
	 * @param serverVersion
	 * @return
	 */
	private ContentManagerService_PortType getCMService(boolean abortSession, String serverVersion) {
		BiBusHeader headerObject = getHeaderObject(((Stub)this.cmService).getResponseHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader"), abortSession, serverVersion);

		// Headers are cleared before the new one is set, so the biBus header is the only header
		// sent; when no header object results, the stub keeps its current headers.
		if(headerObject != null) {
			((Stub)this.cmService).clearHeaders();
			((Stub)this.cmService).setHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader", headerObject);
		}
		return this.cmService;
	}
	
	/**
	 * Maps the given properties to Cognos property enums.
	 * @param propList
	 * @return
	 */
	private PropEnum[] getPropEnums(List<CognosPropEnum> propList) {
		List<PropEnum> propEnums = new ArrayList<PropEnum>();
		
		// Keeps the caller's order and duplicates, and skips any constant without a case below.
		// For example, [searchPath, defaultName] yields [PropEnum.searchPath,
		// PropEnum.defaultName], and an empty list yields an empty array.
		for(CognosPropEnum cpe : propList) {
			switch(cpe){
				case defaultName: 
					propEnums.add(PropEnum.defaultName);
					break;
				case searchPath:
					propEnums.add(PropEnum.searchPath);
					break;
				case specification:
					propEnums.add(PropEnum.specification);
					break;
				case base:
					propEnums.add(PropEnum.base);
					break;
				case user:
					propEnums.add(PropEnum.user);
					break;
				case credentials:
					propEnums.add(PropEnum.credentials);
					break;
				case version:
					propEnums.add(PropEnum.version);
					break;
				case consumers:
					propEnums.add(PropEnum.consumers);
					break;
				case connectionString:
					propEnums.add(PropEnum.connectionString);
					break;
				case credentialNamespaces:
					propEnums.add(PropEnum.credentialNamespaces);
					break;
				case permissions:
					propEnums.add(PropEnum.permissions);
					break;
				case policies:
					propEnums.add(PropEnum.policies);
					break;
				case connections:
					propEnums.add(PropEnum.connections);
					break;
				case hidden:
					propEnums.add(PropEnum.hidden);
					break;
			}
		}
		
		
		return propEnums.toArray(new PropEnum[0]);
	}
	
	
	
}
