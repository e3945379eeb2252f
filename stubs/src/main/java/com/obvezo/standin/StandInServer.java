// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.obvezo.standin.ContentStore.Node;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * A plain stand-in for the BI server's dispatcher (see README.md), serving the content manager,
 * report and metadata services over the stand-in transport on the loopback address, with one log
 * line per request. Run it as {@code StandInServer <port> <content-store.xml>}; tests start it
 * in-process with {@link #start(int, File)} and port 0.
 */
public class StandInServer {
	private final HttpServer http;
	private final ContentStore store;
	private final Map<String, Node> sessions = new ConcurrentHashMap<>();
	private final Map<String, Exchange.Service> services = new HashMap<>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());

	private StandInServer(int port, File storeFile) throws Exception {
		store = new ContentStore(storeFile);
		services.put("contentManager", new ContentManagerService(store, sessions));
		services.put("report", new ReportService(store));
		services.put("metadata", new MetadataService(store));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static StandInServer start(int port, File storeFile) throws Exception {
		return new StandInServer(port, storeFile);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: StandInServer <port> <content-store.xml>");
			System.exit(2);
		}
		StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stand-in server listening on http://localhost:" + server.getPort() + "/p2pd/servlet/dispatch");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The log lines so far. */
	public List<String> getLog() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange http) throws IOException {
		Wire.Response response = new Wire.Response();
		String line;
		try {
			Wire.Request request;
			try (ObjectInputStream in = new ObjectInputStream(http.getRequestBody())) {
				request = (Wire.Request) in.readObject();
			}
			Exchange exchange = new Exchange(request);
			line = request.service + "." + request.operation;
			try {
				if (request.header != null && sessions.containsKey(request.header.getPassport())) {
					exchange.passport = request.header.getPassport();
					exchange.caller = sessions.get(exchange.passport);
				} else if (store.anonymousAccess) {
					exchange.caller = store.anonymous;
				}
				Exchange.Service service = services.get(request.service);
				if (service == null) {
					throw new Exception("unknown service " + request.service);
				}
				if (exchange.caller == null && !request.operation.equals("logon")) {
					if (!request.operation.equals("query")) {
						throw new Exception("no valid passport");
					}
					exchange.outcome = "no access";
					response.result = new BaseClass[0];
				} else {
					response.result = service.call(exchange);
				}
			} catch (Exception e) {
				response.fault = e.getMessage() == null ? e.toString() : e.getMessage();
				exchange.outcome = "fault: " + response.fault;
			}
			if (exchange.passport != null) {
				response.header = new BiBusHeader();
				response.header.setPassport(exchange.passport);
			}
			response.attachment = exchange.attachment;
			line += " " + exchange.target + " -> " + exchange.outcome;
		} catch (ClassNotFoundException | IOException e) {
			response.fault = "bad request: " + e;
			line = response.fault;
		}
		log.add(line);
		System.out.println(line);
		// Every reply goes out with status 200 and a serialized Response, faults included, with
		// the fault text carried in Response.fault; a SOAP 1.1 endpoint instead answers a fault
		// with status 500.
		http.sendResponseHeaders(200, 0);
		try (ObjectOutputStream out = new ObjectOutputStream(http.getResponseBody())) {
			out.writeObject(response);
		}
	}
}
