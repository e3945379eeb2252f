// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.activation.DataHandler;

import org.apache.axis.AxisFault;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.OctetStream;
import org.apache.axis.attachments.OctetStreamDataSource;
import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Stand-in for the SDK's binding stubs (see README.md): sends each port call to the stand-in
 * server with the biBusHeader header set by setHeader, keeps the response header for
 * getResponseHeader and hands the output file on as an attachment, as Axis does.
 */
public abstract class WireStub extends Stub {
	public static final String NAMESPACE = "http://developer.cognos.com/schemas/bibus/3/";
	public static final String HEADER = "biBusHeader";

	private final URL endpoint;
	private final String service;
	private volatile SOAPHeaderElement responseHeader;

	protected WireStub(URL endpoint, String service) {
		this.endpoint = endpoint;
		this.service = service;
	}

	protected Object invoke(String operation, Object... args) throws RemoteException {
		SOAPHeaderElement header = getHeader(NAMESPACE, HEADER);
		Wire.Request request = new Wire.Request(service, operation, args,
				header == null ? null : (BiBusHeader) header.getObjectValue());
		Wire.Response response;
		try {
			response = Wire.send(endpoint, request);
		} catch (IOException e) {
			throw AxisFault.makeFault(e);
		}
		responseHeader = response.header == null ? null : new SOAPHeaderElement(NAMESPACE, HEADER, response.header);
		clearAttachments();
		if (response.attachment != null) {
			addAttachment(new AttachmentPart(new DataHandler(
					new OctetStreamDataSource(operation, new OctetStream(response.attachment)))));
		}
		if (response.fault != null) {
			throw new AxisFault(response.fault);
		}
		return response.result;
	}

	public SOAPHeaderElement getResponseHeader(String namespace, String partName) {
		SOAPHeaderElement header = responseHeader;
		if (header != null && header.getNamespaceURI().equals(namespace) && header.getName().equals(partName)) {
			return header;
		}
		return null;
	}
}
