/*
 * Drives CognosDataManager against the StandIn server: connecting with each kind of failure,
 * disconnecting, browsing the content tree by type codes, filtering reports, reading report
 * specifications and listing data sources. Each call names its connection by the id string that
 * connect returns, and getErrorcode reads back the last error code for that id.
 */
package com.obvezo.cognos.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.standin.StandInServer;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** Connecting, browsing and reading report specifications against the stand-in server. */
class ContentJobsTest {
	private final CognosDataManager manager = StandIn.manager();

	/**
	 * connect returns an id even when it fails, so the code is read from that id.
	 */
	private int connectCode(String gateway, boolean anonymous, String namespace, String user, String password) {
		return manager.getErrorcode(manager.connect(gateway, anonymous, namespace, user, password));
	}

	@Test
	void connectsWithAUserOrAnonymouslyAndReportsEachFailure() throws Exception {
		// The shared server's store has anonymousAccess false, so an anonymous connect to it fails
		// with 6 below.
		String gateway = StandIn.gateway(StandIn.server());
		assertEquals(0, connectCode(gateway, false, "LDAP", "alice", "secret"));
		// A second server runs on a copy of the store with anonymous access on; finally stops it
		// even if the assertion fails.
		StandInServer open = StandIn.anonymousServer();
		try {
			assertEquals(0, connectCode(StandIn.gateway(open), true, null, null, null));
		} finally {
			open.stop();
		}
		assertEquals(6, connectCode(gateway, true, null, null, null));
		// A wrong password gives 1; an empty gateway, namespace or user name gives 7, 10 and 11.
		assertEquals(1, connectCode(gateway, false, "LDAP", "alice", "wrong"));
		assertEquals(7, connectCode("", false, "LDAP", "alice", "secret"));
		assertEquals(10, connectCode(gateway, false, "", "alice", "secret"));
		assertEquals(11, connectCode(gateway, false, "LDAP", "", "secret"));
		// A malformed URL gives 2, and a host name that cannot be resolved gives 8.
		assertEquals(2, connectCode("htp:/localhost/p2pd", false, "LDAP", "alice", "secret"));
		assertEquals(8, connectCode("http://no-such-host.invalid/p2pd", false, "LDAP", "alice", "secret"));
		int freePort;
		// Port 0 asks for a free port; the socket is closed before connecting, so nothing listens
		// there and the connect gives 9.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		assertEquals(9, connectCode("http://localhost:" + freePort + "/p2pd", true, null, null, null));
	}

	@Test
	void disconnectLogsOffInTheBackground() throws Exception {
		String id = StandIn.connect();
		// After disconnect the id is no longer known: every later call on it gets 5, an empty tree
		// or null.
		assertEquals(0, manager.disconnect(id));
		assertEquals(5, manager.getErrorcode(id));
		assertEquals(5, manager.disconnect(id));
		assertEquals("", manager.getObjects(id, "", new int[] { 0 }, false));
		assertNull(manager.readData(id));
		String logoff = "contentManager.logoff CAMID(\"LDAP:u:alice\") -> ok";
		// Logging off runs in the background, so the log is polled up to 50 times, 100 ms apart,
		// five seconds at most.
		for (int i = 0; i < 50 && !StandIn.server().getLog().contains(logoff); i++) {
			Thread.sleep(100);
		}
		assertTrue(StandIn.server().getLog().contains(logoff), StandIn.server().getLog().toString());
	}

	@Test
	void getObjectsListsTheContentTree() throws Exception {
		String id = StandIn.connect();
		// Type code 0 without recursion from the empty path lists the first folders under both
		// roots, but not the nested Old drafts.
		String roots = manager.getObjects(id, "", new int[] { 0 }, false);
		assertTrue(roots.contains("<folder SimplePath=\"/Public Folders/Samples\" name=\"Samples\"/>"), roots);
		assertTrue(roots.contains("<folder SimplePath=\"/My Folders/Drafts\" name=\"Drafts\"/>"), roots);
		assertFalse(roots.contains("Old drafts"), roots);
		// With recursion the nested folder is found, and only below the given path.
		String folders = manager.getObjects(id, "/My Folders", new int[] { 1 }, true);
		assertTrue(folders.contains("<folder SimplePath=\"/My Folders/Drafts/Old drafts\" name=\"Old drafts\"/>"), folders);
		assertFalse(folders.contains("/Public Folders/Samples"), folders);
		String packages = manager.getObjects(id, "/Public Folders/Samples", new int[] { 2, 4 }, false);
		assertTrue(packages.contains("<package SimplePath=\"/Public Folders/Samples/GO Sales\" name=\"GO Sales\"/>"), packages);
		// A search path also works as a start, and recursion reaches the report view inside the
		// package.
		String all = manager.getObjects(id, "/content/folder[@name='Samples']", new int[] { 0 }, true);
		assertTrue(all.contains("<reportView SimplePath=\"/Public Folders/Samples/GO Sales/Orders view\" name=\"Orders view\"/>"), all);
		assertEquals(0, manager.getErrorcode(id));
		// A path that does not exist gives 103, and the type code 11 gives 102.
		manager.getObjects(id, "/Public Folders/Nowhere", new int[] { 0 }, false);
		assertEquals(103, manager.getErrorcode(id));
		manager.getObjects(id, "", new int[] { 11 }, false);
		assertEquals(102, manager.getErrorcode(id));
	}

	@Test
	void getReportsFiltersToVisibleListReports() throws Exception {
		String id = StandIn.connect();
		String all = manager.getReports(id, "/Public Folders", true, false);
		for (String name : new String[] { "Orders list", "Two lists", "Hidden orders", "Orders view" }) {
			assertTrue(all.contains("name=\"" + name + "\""), name);
		}
		// With the fourth flag true, only the one visible single-list report is left; the count
		// also covers report views, since "<reportView" begins with "<report".
		String lists = manager.getReports(id, "/Public Folders", true, true);
		assertTrue(lists.contains("<report SimplePath=\"/Public Folders/Samples/GO Sales/Orders list\" name=\"Orders list\"/>"), lists);
		assertEquals(1, lists.split("<report").length - 1, lists);
		assertFalse(lists.contains("reportView"), lists);
	}

	@Test
	void readsReportSpecificationsAndTellsListReports() throws Exception {
		String id = StandIn.connect();
		String spec = manager.getReportspecification(id, "/Public Folders/Samples/GO Sales/Orders list");
		assertTrue(spec.startsWith("<report xmlns=\"http://developer.cognos.com/schemas/report/7.0/\""), spec);
		// For the report view the call gives the search path of the Orders list report, not a
		// specification.
		assertEquals("/content/folder[@name='Samples']/package[@name='GO Sales']/report[@name='Orders list']",
				manager.getReportspecification(id, "/Public Folders/Samples/GO Sales/Orders view"));
		assertTrue(manager.isListReport(id, "/Public Folders/Samples/GO Sales", "Orders list"));
		// A report with two lists is not a list report.
		assertFalse(manager.isListReport(id, "/Public Folders/Samples/GO Sales", "Two lists"));
	}

	@Test
	void getDataSourcesNamesTheServersSources() throws Exception {
		String id = StandIn.connect();
		String sources = manager.getDataSources(id);
		assertTrue(sources.contains("<dataSources count=\"2\"><dataSource name=\"GOSALES\"/><dataSource name=\"HR\"/></dataSources>"), sources);
	}
}
