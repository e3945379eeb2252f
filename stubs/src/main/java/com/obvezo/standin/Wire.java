// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in transport (see README.md): a port call travels to the stand-in server as one HTTP POST
 * whose body is a Java-serialized Request, and comes back as a serialized Response.
 */
public final class Wire {
	private Wire() {
	}

	public static class Request implements Serializable {
		public final String service;
		public final String operation;
		public final Object[] args;
		public final BiBusHeader header;

		public Request(String service, String operation, Object[] args, BiBusHeader header) {
			this.service = service;
			this.operation = operation;
			this.args = args;
			this.header = header;
		}
	}

	public static class Response implements Serializable {
		public Object result;
		/** The server's fault message, or null. */
		public String fault;
		public BiBusHeader header;
		/** The output file of a render, or null. */
		public byte[] attachment;
	}

	static Response send(URL endpoint, Request request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
			out.writeObject(request);
		}
		try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
			return (Response) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
