/*
 * Every method forwards its operation name and arguments unchanged to the inherited invoke for the
 * "report" service, then casts whatever comes back to the declared type.
 */
package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public class ReportServiceStub extends com.obvezo.standin.WireStub implements ReportService_PortType {
	public ReportServiceStub(java.net.URL endpoint) {
		super(endpoint, "report");
	}

	public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException {
		return (AsynchReply) invoke("run", objectPath, parameterValues, options);
	}

	public AsynchReply runSpecification(ReportServiceSpecification specification, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException {
		return (AsynchReply) invoke("runSpecification", specification, parameterValues, options);
	}

	public AsynchReply getParameters(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException {
		return (AsynchReply) invoke("getParameters", objectPath, parameterValues, options);
	}

	public AsynchReply getParametersSpecification(ReportServiceReportSpecification specification, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException {
		return (AsynchReply) invoke("getParametersSpecification", specification, parameterValues, options);
	}

	public AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException {
		return (AsynchReply) invoke("wait", conversation, parameterValues, options);
	}

	public AsynchReply render(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException {
		return (AsynchReply) invoke("render", conversation, parameterValues, options);
	}

	public AsynchReply getOutput(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException {
		return (AsynchReply) invoke("getOutput", conversation, parameterValues, options);
	}

	public void cancel(AsynchRequest conversation) throws java.rmi.RemoteException {
		invoke("cancel", conversation);
	}

	public BaseClass add(SearchPathSingleObject parentPath, BaseClass object, AddOptions options) throws java.rmi.RemoteException {
		return (BaseClass) invoke("add", parentPath, object, options);
	}
}
