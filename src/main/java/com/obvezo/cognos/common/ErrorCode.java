package com.obvezo.cognos.common;

import com.obvezo.cognos.Copyright;

@Copyright(
                "\r\n" +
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
public class ErrorCode {
    public static final int SUCCESSFUL = 0;


    /*
     * Connect to Cognos Server error 0-99
     */
    //Connect to cognos server fail.
    public static final int CL_CONNECT_FAIL = 1;
    //The format of WSDL URL error.
    public static final int CL_CONNECT_MALFORMED_URL = 2;
    //logon fail
    public static final int CL_LOGON_FAIL = 4;
    //connection invalid, just create the object but not connect or loggon.
    public static final int CL_CONN_INVALID = 5;
	// disable anonymous access, value 6 
	public static final int CL_ANALYMOUS_ACCESS_DENY = 6;
	//server URL error, value 7
	public static final int CL_SERVER_URL_ERROR = 7;
	// server host is not exist 8
	public static final int CL_HOST_NOT_FOUND = 8;
	// server connection refused 9
	public static final int CL_CONNECT_REFUSED = 9;
	// invalid namespace 10
	public static final int CL_INVALID_NAMESPACE = 10;
	// invalid credential 11
	public static final int CL_INVALID_CREDENTIAL = 11;

    /*
     * Cognos Object errors 100-199
     */
    //Invalid Cognos Package name.
    public static final int OBJ_INVALID_PCK_NAME = 101;
    //Invalid Cognos Object type.
    public static final int OBJ_INVALID_TYPE = 102;
    //Invalid Cognos Object path
    public static final int OBJ_INVALID_PATH = 103;
    //get Cognos object list happened error
    public static final int OBJ_QUERY_FAIL = 104;
    //Construct Cognos Objects DOM error.
    public static final int OBJ_CONSTRUCT_DOM_FAIL = 106;
    /*
     * Cognos Report request errors
     */
    //render report fail
    //value = 20x
    public static final int RR_RENDER_REPORT_FAIL = 201;
    public static final int RR_GET_METADATA_FAIL = 202;
    //some parameters are missing.
    public static final int RR_MISS_PARAMETERS = 203;
    //some parameter values in the report is invalid
    public static final int RR_INVALID_PARAM_VALUE = 204;
    public static final int RR_GET_REP_OUTPUT_FAIL = 205;
    //they generated input parameters are not enough to run the report
    public static final int RR_PARAM_INPUT_NOT_ENOUGH = 206;
    //create report fail
    public static final int RR_CREATE_REPORT_FAIL = 208;
    //render response fail
    public static final int RR_RENDER_RESPONSE_FAIL = 210;
    public static final int RR_QUERY_REP_SPEC_FAIL = 211;
    public static final int RR_READ_DATA_FAIL = 212;
    public static final int RR_GET_PARAM_FAIL = 213;
    public static final int RR_UNKNOWN_TYPE_OUTPUT = 214;

    /**
     * Cognos package publish errors
     * values = 30x
     */
    //publish package fail
    public static final int PP_PUBLISH_PCK_FAIL = 301;
    public static final int PP_COGNOS_DS_ERROR = 304;
    public static final int PP_ACCESS_DATA_FAIL = 305;
    //get model metadata error
    public static final int MD_GET_REP_METADATA_FAIL = 401;
    public static final int MD_PARSE_METADATA_FAIL = 402;

    // parse xml fail
    public static final int PUB_PARSE_XML_FAIL = 902;
    //get datasource metadata fail
    public static final int PUB_GET_DATASOURCE_FAIL = 905;
    //publish the package , convert DOM to XML error.
    public static final int PUB_CONVERT_DOM_TO_XML_FAIL = 906;
    //unknown error
    public static final int PUB_UNKNOWN_ERROR = 999;
}
