package com.obvezo.cognos.common;

import com.obvezo.cognos.Copyright;

/**
 * Encapsulates the exception that the Cognos API has returned from the actions
 * that perform request and set operations in the Cognos Server.
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class CognosException extends Exception {

	private static final long serialVersionUID = 5822728329888141884L;

	/**
	 * The code for the exception.
	 */
	private int errorCode;

	/**
	 * Constructs with error code.
	 * 
	 * @param errorCode
	 *            The code for the exception.
	 * 
	 */
	public CognosException(int errorCode) {
		super("");
		this.errorCode = errorCode;
	}

	/**
	 * Constructs with error code and message.
	 * 
	 * @param errorCode
	 *            The error code.
	 * @param message
	 *            The message that indicates the cause of the error.
	 * 
	 */
	public CognosException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Get the error code.
	 * 
	 * @return The error code of the object.
	 * 
	 */
	public int getErrorCode() {
		return errorCode;
	}

}
