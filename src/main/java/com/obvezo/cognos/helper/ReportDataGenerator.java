/*
 * Runs a report on a worker thread and blocks the caller until that worker ends or cancel is set.
 * The worker checks the given parameters against the report specification, renders the report as
 * CSV, and passes an attachment or file result to parseAttachment. Failures are recorded as the
 * connection's error code, which generateData returns.
 */
package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.Constant;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.BaseParameterWrapper;

import java.io.File;
import java.util.List;

import org.apache.axis.attachments.AttachmentPart;

@Copyright(value = 
"\r\n\r\n" +
"Licensed Materials - Property of IBM\r\n\r\n" +
"IBM SPSS Products: Modeler Common\r\n\r\n" +
"\u00a9 Copyright IBM Corp. 1994, 2011\r\n\r\n" +
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
"Schedule Contract with IBM Corp.\r\n\r\n")
public class ReportDataGenerator extends DataGenerator {
	
	public ReportDataGenerator(CognosConnection connection) {
		super(connection);
	}

	public ReportDataGenerator(CognosConnection connection, String[] typeList) {
		super(connection);
		this.typeList = typeList;
	}

	//returns the connection's error code
	public int generateData(String inRepPath, String[] paramName, String[] paramValue){
		//check if date type selected by user
		checkDateTypeSelected();
		//generate data
		final String reportPath = inRepPath;
		final String[] parameters = paramName;
		final String[] parameterValues = paramValue;
		generateDataThread = new Thread (new Runnable(){
			public void run(){
				// Reset first so a code left by an earlier run is not returned by this call.
				connection.setErrorInfo(ErrorCode.SUCCESSFUL);
				CognosObject reportObj = new CognosObject(connection,reportPath);
				//check input parameter values
				ReportHelper reportHelper = new ReportHelper(connection);
				List<BaseParameterWrapper> parameterInfos = reportHelper.getReportSpecificationParameters(
						reportHelper.getReportSpecification(reportObj.getObjPath()));
				//check input parameters
				if(connection.getGenerator().checkParameters(parameterInfos, parameters, parameterValues) != ErrorCode.SUCCESSFUL){
					return;
				}
				//run the report
				Object outputResult = helper.renderReport(reportObj, Constant.REP_CSV, parameters, parameterValues);
				if(outputResult == null){
					connection.setErrorInfo(ErrorCode.RR_RENDER_REPORT_FAIL);
					return;
				}else if(!((outputResult instanceof AttachmentPart)||(outputResult instanceof File))){
					//return error code if result type is not Attachment nor File object
					connection.setErrorInfo(ErrorCode.RR_GET_REP_OUTPUT_FAIL);
					return;
				}
				//parse attached output
				attachment = outputResult;
				parseAttachment();
			}
		});
		//start generate data thread
		generateDataThread.start();
		try{
			// Polls every 100 ms so a cancel set by another thread is seen while the worker runs;
			// an interrupt ends the wait early.
			while(!cancel && generateDataThread.isAlive()){
				Thread.sleep(100);
			}
		}catch(InterruptedException e){
		}
		if(cancel){
			helper.cancelDataGeneration();
		}
		// Cleared so the next call starts uncancelled.
		cancel = false;
		// Interrupts the worker in case it is still running after a cancel, then drops the
		// reference.
		generateDataThread.interrupt();
		generateDataThread = null;
		return connection.getErrorCode();
	}
}
