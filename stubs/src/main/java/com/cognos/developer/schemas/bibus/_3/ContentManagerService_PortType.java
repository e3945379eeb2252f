package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public interface ContentManagerService_PortType extends java.rmi.Remote {
	void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws java.rmi.RemoteException;

	void logoff() throws java.rmi.RemoteException;

	BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options) throws java.rmi.RemoteException;
}
