/*
 * Declares only part of the SDK's report-service interface: running a report or specification,
 * fetching parameters, following a conversation, cancelling it and adding an object.
 */
package com.cognos.developer.schemas.bibus._3;

/* Stand-in for the SDK client class of this name (see README.md): only the members that the library and the stand-in server call. */
public interface ReportService_PortType extends java.rmi.Remote {
	AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException;

	AsynchReply runSpecification(ReportServiceSpecification specification, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException;

	AsynchReply getParameters(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException;

	AsynchReply getParametersSpecification(ReportServiceReportSpecification specification, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException;

	AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException;

	AsynchReply render(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException;

	AsynchReply getOutput(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws java.rmi.RemoteException;

	void cancel(AsynchRequest conversation) throws java.rmi.RemoteException;

	BaseClass add(SearchPathSingleObject parentPath, BaseClass object, AddOptions options) throws java.rmi.RemoteException;
}
