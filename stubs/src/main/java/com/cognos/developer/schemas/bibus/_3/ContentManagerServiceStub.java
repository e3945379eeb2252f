package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class ContentManagerServiceStub extends com.obvezo.standin.WireStub implements ContentManagerService_PortType {
	public ContentManagerServiceStub(java.net.URL endpoint) {
		super(endpoint, "contentManager");
	}

	public void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws java.rmi.RemoteException {
		invoke("logon", credentials, roles);
	}

	public void logoff() throws java.rmi.RemoteException {
		invoke("logoff");
	}

	public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options) throws java.rmi.RemoteException {
		return (BaseClass[]) invoke("query", search, properties, sortBy, options);
	}
}
