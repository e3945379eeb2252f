package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public interface MetadataService_PortType extends java.rmi.Remote {
	XmlEncodedXML updateMetadata(XmlEncodedXML actions) throws java.rmi.RemoteException;
}
