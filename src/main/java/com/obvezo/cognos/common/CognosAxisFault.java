package com.obvezo.cognos.common;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A class to process the AxisFault exception which the SOAP requests return.
 * 
 * 
 */
public class CognosAxisFault {
	/** The AxisFault object that the SOAP requests return. */
	private AxisFault _exception = null;

	/** New line indicator. */
	private String enterKey = System.getProperty("line.separator");

	/**
	 * Constructs with the AxisFault exception object.
	 * 
	 * @param fault
	 *            The AxisFault exception object.
	 */
	public CognosAxisFault(AxisFault fault) {
		_exception = fault;
	}

	/**
	 * Get the String-type message in the AxisFault exception object if the
	 * requests fail to get information about the errors.
	 * 
	 * @return The String-type message.
	 */
	public String getMessage() {
		return _exception.getMessage();
	}

	/**
	 * Get the severity from the AxisFault exception object, which must be one
	 * of the following values: error, warning, or information.
	 * 
	 * @return The severity of the fault.
	 */
	public String getSeverity() {
		String severity = "";
		try {
			Element[] details = _exception.getFaultDetails();
			NodeList report = details[0]
					.getElementsByTagName("severity");
			if (report != null && report.getLength() > 0)
				severity = report.item(0).getTextContent();
		} catch (Exception e) {
		}
		return severity;
	}

	/**
	 * Get the error code from the AxisFault exception object.
	 * 
	 * @return The error code of the fault.
	 */
	public String getErrorCode() {
		String errorCode = "";
		try {
			Element[] details = _exception.getFaultDetails();
			NodeList report = details[0]
					.getElementsByTagName("errorCode");
			if (report != null && report.getLength() > 0)
				errorCode = report.item(0).getTextContent();
		} catch (Exception e) {
		}
		return errorCode;
	}

	/**
	 * Parse the XML string in the AxisFault exception object and returns the
	 * details in the XML as a string array.
	 * 
	 * @return The details of the exception object as string array.
	 */
	public String[] getDetails() {
		String[] detailList = null;
		try {
			Element[] details = _exception.getFaultDetails();
			NodeList messageStrings = details[0]
					.getElementsByTagName("messageString");

			int totalMsg = 0;

			for (int i = 0; i < messageStrings.getLength(); i++) {
				String msg = messageStrings.item(i).getTextContent();
				if (msg.length() > 0)
					totalMsg++;
			}
			if (totalMsg == 0)
				return null;
			detailList = new String[totalMsg];
			int j = 0;
			for (int i = 0; i < messageStrings.getLength(); i++) {
				String msg = messageStrings.item(i).getTextContent();
				if (msg.length() > 0) {
					detailList[j] = messageStrings.item(i).getTextContent();
					j++;
				}
			}
			return detailList;
		} catch (Exception ex) {
		}
		return new String[] { "" };
	}

	/**
	 * Get all the details of an exception object and returns as a string.
	 * 
	 * @return The String-typed details of the fault.
	 */
	public String getDetailsAsString() {
		String formatedMsg = "";
		String[] details = getDetails();
		if (details != null) {
			for (int i = 0; i < details.length; i++) {
				if (formatedMsg.length() == 0)
					formatedMsg = details[i];
				else {
					formatedMsg = formatedMsg + enterKey;
					formatedMsg = formatedMsg + details[i];
				}
			}
		}
		return formatedMsg;
	}

	/**
	 * Display the details of this class as a string buffer.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Message:").append(getMessage()).append(enterKey);
		sb.append("PromptMsg:").append(getPromptMsg()).append(enterKey);
		sb.append("Severity:").append(getSeverity()).append(enterKey);
		sb.append("ErrorCode:").append(getErrorCode()).append(enterKey);
		sb.append("Details:\n");
		String[] details = getDetails();
		if (details != null) {
			for (int i = 0; i < details.length; i++) {
				sb.append("\t").append(details[i]).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Convert an AxisFault object to a string.
	 * 
	 * @param e
	 *            The AxisFault exception object.
	 * @return The string-typed exception object.
	 */
	public static String convertToString(AxisFault e) {
		return new CognosAxisFault(e).toString();
	}

	/**
	 * Get the full XML string in the AxisFault exception object.
	 * 
	 * @return The XML string.
	 */
	public String getFullXMLString() {
		Element fullXmlEle = null;
		try {
			Element[] details = _exception.getFaultDetails();
			fullXmlEle = details[0];
			return CognosUtil.w3cDocument2XML(fullXmlEle.getOwnerDocument());
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Parse the exception object to get the localized prompt message.
	 * 
	 * @return The string-typed prompt message.
	 */
	public String getPromptMsg() {
		String loginPrompt = "";
		Element[] details = _exception.getFaultDetails();
		NodeList promptInfos = (details == null || details.length == 0) ? null : details[0].getElementsByTagName("promptInfo");
		if (promptInfos != null && promptInfos.getLength() > 0) {
			NodeList messages = ((Element) promptInfos.item(0))
					.getElementsByTagName("item");
			if (messages != null && messages.getLength() > 0) {
				for (int i = 0; i < messages.getLength(); i++) {
					String msg = messages.item(i).getTextContent();
					if (loginPrompt.length() == 0)
						loginPrompt = msg;
					else {
						loginPrompt = loginPrompt + enterKey;
						loginPrompt = loginPrompt + msg;
					}
				}
			}
		}
		if (loginPrompt.length() == 0) {
			String[] ds = getDetails();
			if (ds != null) {
				for (int i = 0; i < ds.length; i++) {
					String msgItem = "";
					String msg = ds[i];
					if (ds.length > 1) {
						msgItem = String.valueOf(i) + ": "
								+ getErrorMsgContent(msg);
					} else {
						msgItem = getErrorMsgContent(msg);
					}

					if (loginPrompt.length() > 0)
						loginPrompt = loginPrompt + enterKey + msgItem;
					else
						loginPrompt = loginPrompt + msgItem;
				}
			}
		}

		return loginPrompt;
	}

	/**
	 * Parses the details of the reports, gets the corresponding Message
	 * identifier, and returns the identifier as a string.
	 * 
	 * @return The Message ID which is a string.
	 */
	public String getPromptMsgID() {
		String msgID = "";
		String[] details = getDetails();
		if (details != null && details.length > 0) {
			String detail = details[0];
			int space = detail.indexOf(" ");
			msgID = space < 0 ? detail : detail.substring(0, space);
		}
		return msgID;
	}

	/**
	 * Get the content from a message.
	 * 
	 * @param msg
	 *            The String-typed message.
	 * @return The content of the message.
	 */
	private String getErrorMsgContent(String msg) {
		if ((msg == null) || (msg.length() == 0))
			return null;
		int spaceIndex = msg.indexOf(" ");
		if (spaceIndex > 0) {
			String content = msg.substring(spaceIndex + 1);
			String msgID = msg.substring(0, spaceIndex);
			int errCodeIndex = msgID.lastIndexOf('-');
			if ((errCodeIndex > 0) && (errCodeIndex != msgID.length())) {
				String errCode = msgID.substring(errCodeIndex + 1,
						msgID.length());
				if (errCode.length() == 0)
					return msg;
				for (int i = 0; i < errCode.length(); i++) {
					char ch = errCode.charAt(i);
					if ((ch < '0') || (ch > '9'))
						return msg;
				}
				return content;
			}
			return msg;
		}
		return msg;
	}
}
