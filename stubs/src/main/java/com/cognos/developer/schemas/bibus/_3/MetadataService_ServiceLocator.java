package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class MetadataService_ServiceLocator {
	private boolean maintainSession;

	public MetadataService_PortType getmetadataService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException {
		return new MetadataServiceStub(endpoint);
	}

	public void setMaintainSession(boolean maintainSession) {
		this.maintainSession = maintainSession;
	}
}
