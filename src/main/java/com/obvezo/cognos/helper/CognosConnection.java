/*
 * Holds one session with the server: the WSDL URL, the service wrappers, the logon and the last
 * error code and message, which helpers such as CMQuery and ActionScriptPlayer set through
 * setErrorInfo. The expected order is construct, connectCognosServer to build the wrappers, logon,
 * then queries or generateData followed by readData, and finally disconnectCognosServer. Only the
 * most recent data generator is kept, and readData and releaseGenerator act on it. A data model is
 * built on a background thread started by generateDataModel and collected with getDataModel.
 */
package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosException;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.CognosUtil;
import com.obvezo.cognos.common.ErrorCode;
import com.obvezo.cognos.servicewrapper.ContentManagerServiceWrapper;
import com.obvezo.cognos.servicewrapper.Logon;
import com.obvezo.cognos.servicewrapper.MetadataServiceWrapper;
import com.obvezo.cognos.servicewrapper.ReportServiceWrapper;

import java.net.MalformedURLException;
import java.util.UUID;

@Copyright("\r\n" +
                "\r\n" +
                "Licensed Materials - Property of Example Vendor\r\n" +
                "\r\n" +
                "Example Vendor Products: Modeler Common\r\n" +
                "\r\n" +
                "\u00A9 Copyright Example Vendor 1994, 2011\r\n" +
                "\r\n" +
                "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
                "Schedule Contract with Example Vendor.\r\n" +
                "\r\n")
public class CognosConnection
{
    // wsdl url
	private String url;
	
	// content manager service
	private ContentManagerServiceWrapper cmServiceWrapper;
    
	//report service
	private ReportServiceWrapper reportServiceWrapper;
	
	// metadata service
	private MetadataServiceWrapper metaDataServiceWrapper;

	// logon parameters
    private Logon logon;
    /**
     * A random UUID created once per instance.
     */
    private String connectionID;
    
    // error information: if error exists, return error code unequal to 0.
    private int errCode = ErrorCode.SUCCESSFUL;
    /**
     * Stays null until the two-argument setErrorInfo runs; the one-argument form keeps whatever
     * message was set before.
     */
    private String errMessage;
    
    /**
     * Replaced on every generateData call, whether or not that call succeeds.
     */
    private DataGenerator generator = null;
    
    /**
     * At most one thread at a time; it is cleared only by getDataModel.
     */
    private GetDataModelThread dataModelThread = null;
    
    public CognosConnection(String wsdlURL, boolean isAnonymousLogonIn,
            String cognosNameSpace, 
            String usrName, String password)
    {
        this.url = wsdlURL;
        this.connectionID = generateID();
        this.logon = new Logon(isAnonymousLogonIn, cognosNameSpace, usrName, password);
    }
    
	/**
	 * The content-manager wrapper is created first because the report and metadata wrappers are
	 * built from it. Success sets the code back to SUCCESSFUL but leaves any earlier message in
	 * place.
	 */
	public int connectCognosServer()
	{
		try
		{
            // Get the service.
            this.cmServiceWrapper = ContentManagerServiceWrapper.createServiceWrapper(this.url);
                
            // create the report service & metadata service
            this.reportServiceWrapper = ReportServiceWrapper.createServiceWrapper(this.url, this.cmServiceWrapper);
            this.metaDataServiceWrapper = MetadataServiceWrapper.createServiceWrapper(this.url, this.cmServiceWrapper);
            
            this.errCode = ErrorCode.SUCCESSFUL;
		}
        catch (MalformedURLException malE)
        {
        	// Nulling the logon makes isLogon report false after a failed connect. The
        	// MalformedURLException catch must come before the general Exception catch.
        	this.logon = null;
        	this.setErrorInfo(ErrorCode.CL_CONNECT_MALFORMED_URL);
    		CognosLogUtil.writeErrorLog(malE);
        }
    	catch (Exception e)
    	{
    		this.logon = null;
    		// The message stored here is the value from getErrorInforLogfile, not the exception
    		// text.
    		this.setErrorInfo(ErrorCode.CL_CONNECT_FAIL, CognosLogUtil.getErrorInforLogfile());
    		CognosLogUtil.writeErrorLog(e);
    	}
		return this.errCode;
	}
	
	public ContentManagerServiceWrapper getCMServiceWrapper(){
		return cmServiceWrapper;
	}

	public ReportServiceWrapper getReportServiceWrapper(){
		return reportServiceWrapper;
	}
	
	public MetadataServiceWrapper getMetadataServiceWrapper(){
		return metaDataServiceWrapper;
	}

	public int logon(){
        try {
            // The code returned by Logon.logon becomes this connection's error code. On a
            // CognosException, the logon and the generator are released, so isLogon then reports
            // false.
            this.errCode = this.logon.logon(this.cmServiceWrapper);
        } catch (CognosException e) {
            this.releaseConnection();
            this.setErrorInfo(e.getErrorCode(), e.getMessage());
        }
		return this.errCode;
	}
	
	
	
	/**
	 * Logoff is sent only while a logon exists; the local release always runs.
	 */
	public void disconnectCognosServer(){
        if(this.logon != null)
        {
            this.logon.logoff();
        }
		this.releaseConnection();
	}
    
    public boolean isLogon()
    {
        // Checks only that the objects are present, not that the server session is still alive. A
        // false result also sets CL_CONN_INVALID as a side effect.
        boolean ret = this.cmServiceWrapper != null && this.logon != null;
        if(!ret)
        {
            this.setErrorInfo(ErrorCode.CL_CONN_INVALID);
        }
        return ret;
    }
    
    public String getConnectionID()
    {
        return this.connectionID;
    }
    
    public Logon getLogon()
    {
        return this.logon;
    }
    
    /**
     * get the cognos date source
     * @return the XML information about data source
     */
    public String getDataSource()
    {
    	String retXml;
        try
        {
            // Returns null on failure. A CognosException keeps its own code; any other exception
            // is stored as PUB_GET_DATASOURCE_FAIL.
            retXml = CognosUtil.getDataSourceXML(this.getCMServiceWrapper().getDataSources());
        }
        catch (Exception e)
        {
            CognosLogUtil.writeErrorLog(e);
            if(e instanceof CognosException)
            {
                CognosException ce = (CognosException)e;
                this.setErrorInfo(ce.getErrorCode(), ce.getMessage());
            }
            else
            {
                this.setErrorInfo(ErrorCode.PUB_GET_DATASOURCE_FAIL, e.getMessage());
            }
            
            retXml = null;
        }
        return retXml;
    }
    
	public void setErrorInfo(int errCode)
	{
	    this.errCode = errCode;
	}
	
	public void setErrorInfo(int errCode, String errMessage)
	{
	    this.errCode = errCode;
        // A null message is stored as "", so getErrorMessage returns null only if no two-argument
        // call has been made yet.
        if(errMessage == null)
        {
            this.errMessage = "";
        }
        else
        {
            this.errMessage = errMessage;   
        }
	}

	public int getErrorCode()
	{
		return this.errCode;
	}
	
	public String getErrorMessage()
	{
		return this.errMessage;
	}
	
	public int generateData( String cognosPackagePath, String[] itemNames, String[] itemPrompts, String[] parameterNames, String[] parameterValues, boolean autoSummary)
	{
		// The generator is replaced before the path is checked, so after an invalid path readData
		// reads from the new, unused generator.
		this.generator = new PackageDataGenerator(this);
		CognosObject cognosObject = new CognosObject(this, cognosPackagePath);
		
		if(cognosObject.isObjectExist())
		{
			// Item names come first, then prompts. For example, names {"A","B"} and prompts {"P"}
			// give {"A","B","P"}.
			String[] selectedItems = new String[itemNames.length + itemPrompts.length];
			int i;
			for(i=0; i<itemNames.length; i++)
			{
				selectedItems[i] = itemNames[i];
			}
			for(i=0; i<itemPrompts.length; i++)
			{
				selectedItems[itemNames.length+i] = itemPrompts[i];
			}
			String objectPath = cognosObject.getObjPath();
			this.errCode = ((PackageDataGenerator)this.generator).generateData(objectPath, selectedItems, parameterNames, parameterValues, autoSummary);
		}
		else
		{
			this.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);
			this.errCode = ErrorCode.OBJ_INVALID_PATH;
		}
		return this.errCode;
	}
	
	/**
	 * 
	 * @param cognosReportPath
	 * @param parameterNames
	 * @param parameterValues
	 * @param fieldTypes
	 * @return
	 */
	public int generateData(
	        String cognosReportPath, 
	        String[] parameterNames,
	        String[] parameterValues, 
	        String[] fieldTypes)
	{
		// The field types go to the report generator, which uses them for the values it returns.
		this.generator = new ReportDataGenerator(this, fieldTypes);
		CognosObject cognosObject = new CognosObject(this, cognosReportPath);
		
		if(cognosObject.isObjectExist())
		{
			String objectPath = cognosObject.getObjPath();
			this.errCode = ((ReportDataGenerator)this.generator).generateData(objectPath, parameterNames, parameterValues);
		}
		else
		{
			this.setErrorInfo(ErrorCode.OBJ_INVALID_PATH);
			this.errCode = ErrorCode.OBJ_INVALID_PATH;
		}
		return this.errCode;
	}
	
	public String[] readData()
	{
		// Returns null until a generateData call has created a generator.
		return (this.generator == null) ? null : this.generator.readData();
	}
	
	public void releaseGenerator()
	{
		if(this.generator != null)
		{
			this.generator.release();
		}
	}
	
	private String generateID()
	{
		return UUID.randomUUID().toString();
	}
	
	private void releaseConnection()
	{
		// The service wrappers are left in place; only the logon and the generator are released.
		this.logon = null;
		this.releaseGenerator();
	}
	
	public DataGenerator getGenerator()
	{
		return this.generator;
	}
	
	public void generateDataModel(int dataType, String path, String[] selectItems)
	{
		// A second call is ignored until getDataModel has taken the result and cleared the thread.
		if(this.dataModelThread == null)
		{
			this.dataModelThread = new GetDataModelThread(this, dataType, path, selectItems);
			this.dataModelThread.start();
		}
	}
	
	public String getDataModel()
	{
		String model;
		// Polls the thread in a tight loop without sleeping; this returns only once the thread, or
		// releaseGetDataModelThread, sets a non-null model.
		if(this.dataModelThread != null)
		{
			// wait until the worker thread has produced the model
			while((model = this.dataModelThread.getDataModel()) == null)
			{
				;
			}
		
			// Clearing the field lets the next generateDataModel call start a fresh thread.
			this.dataModelThread.interrupt();
			this.dataModelThread = null;
		}
		else
		{
			// With no thread started, an empty string is returned and the failure is logged.
			CognosLogUtil.writeErrorLog("get data model fail.");
			model = "";
		}
		return model;
	}
	
    public void releaseGetDataModelThread()
    {
        if(this.dataModelThread != null)
        {
            // Setting "" ends any wait in getDataModel with an empty model. The thread field stays
            // set until getDataModel runs.
            this.dataModelThread.setDataModel("");
        }
    }
}
