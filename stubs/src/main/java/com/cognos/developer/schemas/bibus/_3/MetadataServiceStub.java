package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class MetadataServiceStub extends com.obvezo.standin.WireStub implements MetadataService_PortType {
	public MetadataServiceStub(java.net.URL endpoint) {
		super(endpoint, "metadata");
	}

	public XmlEncodedXML updateMetadata(XmlEncodedXML actions) throws java.rmi.RemoteException {
		return (XmlEncodedXML) invoke("updateMetadata", actions);
	}
}
