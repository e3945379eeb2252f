package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class ReportService_ServiceLocator {
	public ReportService_PortType getreportService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException {
		return new ReportServiceStub(endpoint);
	}
}
