/*
 * Holds a metadata service port and sends XML to its updateMetadata operation, returning the reply
 * as a string. Before each call, getMetadataService sets the outgoing biBus header. It uses the
 * header from this port's previous response when the inherited getHeaderObject gives one, and
 * otherwise a header built from the content manager wrapper's last response. The first call here
 * therefore starts from whatever the content manager's previous response carried.
 */
package com.obvezo.cognos.servicewrapper;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.MetadataService_PortType;
import com.cognos.developer.schemas.bibus._3.MetadataService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.obvezo.cognos.Copyright;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

@Copyright(
"\r\n\r\n" +
"Licensed Materials - Property of Example Corp.\r\n\r\n" +
"Example Products: Modeler Common\r\n\r\n" +
"© Copyright Example Corp. 1994, 2011\r\n\r\n" +
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
"Schedule Contract with Example Corp.\r\n\r\n")
public class MetadataServiceWrapper extends ServiceWrapper {
	private MetadataService_PortType metadataService;
	/**
	 * Used only as the header source when this port's own response yields no header object.
	 */
	private ContentManagerServiceWrapper cmServiceWrapper;
	
	/**
	 * 
	 * @param urlStr
	 * @param wrapper
	 * @return
	 * @throws MalformedURLException
	 * @throws ServiceException
	 */
	public static MetadataServiceWrapper createServiceWrapper(String urlStr, ContentManagerServiceWrapper wrapper) throws MalformedURLException, ServiceException {
		return new MetadataServiceWrapper(urlStr, wrapper);
	}
	
	/**
	 * 
	 * @param urlStr
	 * @param wrapper
	 * @throws java.net.MalformedURLException
	 * @throws javax.xml.rpc.ServiceException
	 */
	private MetadataServiceWrapper(String urlStr, ContentManagerServiceWrapper wrapper) throws MalformedURLException, ServiceException {
		MetadataService_ServiceLocator metadataServiceLocator = new MetadataService_ServiceLocator();

		this.metadataService = metadataServiceLocator.getmetadataService(new URL(urlStr));
		metadataServiceLocator.setMaintainSession(true);
		this.cmServiceWrapper = wrapper;
	}

	/**
	 * Call updateMetadata with xmlValue on the Cognos Metadata Service
	 * @param xmlValue - xml string
	 * @return
	 * @throws java.rmi.RemoteException
	 */
	public String updateMetadata(String xmlValue) throws RemoteException {
		XmlEncodedXML xml = new XmlEncodedXML();
		xml.set_value(xmlValue);
			
		// xmlValue is not checked here; whatever the service returns or throws reaches the caller,
		// with the reply turned into text by toString.
		return this.getMetadataService().updateMetadata(xml).toString();
	}
	

	/**
	 * @return the metadataService
	 */
	private MetadataService_PortType getMetadataService() {
		return this.getMetadataService(false, "");
	}
	

	/**
	 * Sets the biBus header of the last response, falling back to the content manager's header.
	 * @param abortSession
	 * @param serverVersion
	 * @return
	 */
	private MetadataService_PortType getMetadataService(boolean abortSession, String serverVersion) {
		BiBusHeader headerObject = getHeaderObject(((Stub)this.metadataService).getResponseHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader"), abortSession, serverVersion);
		if(headerObject == null) {
			// On the fallback path, the content manager's header is requested with abortSession
			// true and set without clearing existing headers, unlike the branch below.
			headerObject = getHeaderObject(((Stub)this.cmServiceWrapper.getCMService()).getResponseHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader"), true, serverVersion);
			((Stub)this.metadataService).setHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader", headerObject);
		}
		else {
			((Stub)this.metadataService).clearHeaders();
			((Stub)this.metadataService).setHeader("http://developer.cognos.com/schemas/bibus/3/", "biBusHeader", headerObject);
		}
		return this.metadataService;
	}
	


}
