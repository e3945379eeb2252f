package com.obvezo.cognos.servicewrapper;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.obvezo.cognos.common.CognosLogUtil;

import org.apache.axis.message.SOAPHeaderElement;

/**
 * Base class of the service wrappers: reads the biBus header that a response carried, so that
 * the next request can send it on.
 */
public abstract class ServiceWrapper {
	/**
	 * Gives the BiBusHeader that a response header element carries, or null when there is no
	 * element or it holds no header.
	 */
	protected BiBusHeader getHeaderObject(SOAPHeaderElement headerElement, boolean abortSession, String serverVersion) {
		if (headerElement == null) {
			return null;
		}
		try {
			return (BiBusHeader) headerElement.getObjectValue(BiBusHeader.class);
		} catch (Exception e) {
			CognosLogUtil.writeErrorLog(e);
			return null;
		}
	}
}
