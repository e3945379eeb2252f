package com.obvezo.cognos.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvezo.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;

/**
 * The stand-in server with the sample content store, started once for the tests, and a
 * connection to it through the library.
 */
final class StandIn {
	static final String PACKAGE = "/Public Folders/Samples/GO Sales";
	private static StandInServer server;

	private StandIn() {
	}

	static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(0, new File("stubs/content-store.xml"));
		}
		return server;
	}

	/** A server on a copy of the sample store that allows anonymous access. */
	static StandInServer anonymousServer() throws Exception {
		File store = File.createTempFile("content-store", ".xml");
		store.deleteOnExit();
		String xml = new String(Files.readAllBytes(new File("stubs/content-store.xml").toPath()), "UTF-8");
		Files.write(store.toPath(), xml.replace("anonymousAccess=\"false\"", "anonymousAccess=\"true\"").getBytes("UTF-8"));
		return StandInServer.start(0, store);
	}

	static String gateway(StandInServer server) {
		return "http://localhost:" + server.getPort() + "/p2pd/servlet/dispatch";
	}

	static CognosDataManager manager() {
		return CognosDataManager.getCognosDataManager();
	}

	/** A connection of the sample account. */
	static String connect() throws Exception {
		String id = manager().connect(gateway(server()), false, "LDAP", "alice", "secret");
		assertEquals(0, manager().getErrorcode(id), manager().getErrorMessage(id));
		return id;
	}
}
