/*
 * Drives the data side of CognosDataManager against the StandIn server: package metadata, data
 * models and parameters, generating and reading rows from a package or a stored report, cancelling
 * a run, and exporting and publishing a model built from one table. Rows are read with readData
 * until it gives null and are then released with endReadData; generation calls return their code
 * directly, and other calls report failure through getErrorcode.
 */
package com.obvezo.cognos.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.cognos.helper.CognosConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

/** Metadata, data models, parameters, data, cancelling and publishing against the stand-in server. */
class DataJobsTest {
	private static final String PACKAGE = StandIn.PACKAGE;
	/**
	 * These are references in the package model: a query item, a measure, and a filter whose
	 * expression prompts for fromId.
	 */
	private static final String CITY = "[Sales].[Orders].[City]";
	private static final String REVENUE = "[Sales].[Measures].[Revenue]";
	private static final String FROM_ORDER = "[Sales].[From order]";
	private final CognosDataManager manager = StandIn.manager();

	/** The rows read until readData answers null, each as its cells joined by '|'. */
	private List<String> readAll(String id) {
		List<String> rows = new ArrayList<String>();
		for (String[] row; (row = manager.readData(id)) != null;) {
			rows.add(String.join("|", row));
		}
		// endReadData comes only after the last row, so each generation is read to its end before
		// the next one starts.
		manager.endReadData(id);
		return rows;
	}

	@Test
	void getPackageMetadataDescribesTheModel() throws Exception {
		String id = StandIn.connect();
		String metadata = manager.getPackageMetadata(id, PACKAGE);
		// The metadata nests query subjects in namespaces and gives each item its field type and
		// full reference; the filter's expression keeps its prompt, with > escaped.
		assertTrue(metadata.contains("<namespace fullName=\"[Sales]\" name=\"Sales\" path=\"[Sales]\"><querySubject name=\"Orders\">"
				+ "<queryItem field_type=\"integer\" fullName=\"[Sales].[Orders].[Order id]\" name=\"Order id\"/>"), metadata);
		assertTrue(metadata.contains("<filter expression=\"[Sales].[Orders].[Order id] &gt;= ?fromId?\" fullName=\"[Sales].[From order]\""), metadata);
		assertTrue(metadata.contains("<calculation field_type=\"string\" fullName=\"[Sales].[Amount with tax]\""), metadata);
		assertTrue(metadata.contains("<regularDimension fullName=\"[Sales].[Cities]\""), metadata);
		assertTrue(metadata.contains("<level field_type=\"string\" fullName=\"[Sales].[Cities].[Cities].[City]\""), metadata);
		assertTrue(metadata.contains("<measureDimension fullName=\"[Sales].[Measures]\""), metadata);
		assertTrue(metadata.contains("<measure field_type=\"real\" fullName=\"" + REVENUE + "\" name=\"Revenue\"/>"), metadata);

		// A report path is not a package, so the result is null with 202; a path that does not
		// exist gives null with 103.
		assertNull(manager.getPackageMetadata(id, PACKAGE + "/Orders list"));
		assertEquals(202, manager.getErrorcode(id));
		assertNull(manager.getPackageMetadata(id, "/Public Folders/Nowhere"));
		assertEquals(103, manager.getErrorcode(id));
	}

	@Test
	void dataModelsGiveFieldNamesAndStorage() throws Exception {
		String id = StandIn.connect();
		// Each field takes the last part of its reference as its name, along with its storage
		// type.
		String model = manager.getPackageDataModel(id, PACKAGE,
				new String[] { "[Sales].[Orders].[Order date]", REVENUE, "[Sales].[Cities].[Cities].[City]" });
		assertTrue(model.contains("<Fields count=\"3\"><Field name=\"Order date\" storage=\"date\"/><Field name=\"Revenue\""), model);
		assertTrue(model.contains("<Field name=\"City\" storage=\"string\"/></Fields>"), model);
		// The report's model gives its three columns in report order; the two null arguments are
		// accepted.
		String reportModel = manager.getReportDataModel(id, PACKAGE, "Orders list", null, null);
		assertTrue(reportModel.contains("<Fields count=\"3\"><Field name=\"Order id\" storage=\"integer\"/>"
				+ "<Field name=\"City\" storage=\"string\"/><Field name=\"Revenue\""), reportModel);
	}

	@Test
	void parametersAreThePromptsOfTheFilters() throws Exception {
		String id = StandIn.connect();
		// The prompt comes from the ?fromId? in the filter's expression and has storage int.
		String prompt = "<Parameters count=\"1\"><parameter name=\"fromId\" storage=\"int\"/></Parameters>";
		String packageParameters = manager.getPackageParameters(id, PACKAGE, new String[] { CITY }, new String[] { FROM_ORDER });
		assertTrue(packageParameters.contains(prompt), packageParameters);
		// Without filters there are no prompts.
		String none = manager.getPackageParameters(id, PACKAGE, new String[] { CITY }, new String[0]);
		assertTrue(none.contains("<Parameters count=\"0\"/>"), none);
		// The stored report asks for the same prompt.
		String reportParameters = manager.getReportParameters(id, PACKAGE, "Orders list");
		assertTrue(reportParameters.contains(prompt), reportParameters);
	}

	@Test
	void packageGenerateDataReadsFilteredAndSummarizedRows() throws Exception {
		String id = StandIn.connect();
		// With fromId 6, the filter keeps only orders 6 to 8, so three rows come back.
		assertEquals(0, manager.packageGenerateData(id, PACKAGE, new String[] { CITY, "[Sales].[Orders].[Order date]" },
				new String[] { FROM_ORDER }, new String[] { "fromId" }, new String[] { "6" }, false));
		// dates come as days since 1970-01-01
		assertEquals(List.of("London|18695", "Berlin|18708", "Madrid|18747"), readAll(id));

		String[] cityRevenue = { CITY, REVENUE };
		// Summarized, revenue is summed per city into four rows; unsummarized, each of the eight
		// orders is a row.
		assertEquals(0, manager.packageGenerateData(id, PACKAGE, cityRevenue, new String[0], new String[0], new String[0], true));
		assertEquals(List.of("Paris|261.25", "London|145.24", "Berlin|315.00", "Madrid|210.00"), readAll(id));
		assertEquals(0, manager.packageGenerateData(id, PACKAGE, cityRevenue, new String[0], new String[0], new String[0], false));
		assertEquals(8, readAll(id).size());

		String[] filtered = { FROM_ORDER };
		// A selected filter needs a value: none gives 203 and a non-number gives 204; a missing
		// package gives 103.
		assertEquals(203, manager.packageGenerateData(id, PACKAGE, cityRevenue, filtered, new String[0], new String[0], true));
		assertEquals(204, manager.packageGenerateData(id, PACKAGE, cityRevenue, filtered, new String[] { "fromId" }, new String[] { "six" }, true));
		assertEquals(103, manager.packageGenerateData(id, "/Public Folders/Nowhere", cityRevenue, filtered, new String[0], new String[0], true));
	}

	@Test
	void reportGenerateDataReadsTheStoredListReport() throws Exception {
		String id = StandIn.connect();
		// The caller gives the column types, one per report column.
		assertEquals(0, manager.reportGenerateData(id, PACKAGE, "Orders list", new String[] { "fromId" }, new String[] { "6" },
				new String[] { "integer", "string", "real" }));
		// The same fromId rule holds as for the package run: orders 6 to 8.
		assertEquals(List.of("6|London|99.99", "7|Berlin|15.00", "8|Madrid|210.00"), readAll(id));
	}

	@Test
	void cancelExecutionStopsARunningGeneration() throws Exception {
		String id = StandIn.connect();
		AtomicInteger code = new AtomicInteger(-1);
		AtomicLong took = new AtomicLong();
		// The generation runs on its own thread over the Slow orders subject, so cancelExecution
		// can be called a second later while it runs.
		Thread generate = new Thread(() -> {
			long start = System.currentTimeMillis();
			code.set(manager.packageGenerateData(id, PACKAGE, new String[] { "[Sales].[Slow orders].[City]" }, new String[0],
					new String[0], new String[0], true));
			took.set(System.currentTimeMillis() - start);
		});
		generate.start();
		Thread.sleep(1000);
		assertEquals(0, manager.cancelExecution(id));
		generate.join(4000);
		// took is set only after packageGenerateData returns, so a value between 0 and 3000 ms
		// shows the cancelled run ended within three seconds; the cancelled run still returns 0.
		assertTrue(took.get() > 0 && took.get() < 3000, "generation took " + took.get() + " ms");
		assertEquals(0, code.get());
		boolean logged = false;
		// The cancel request reaches the server log later, so the log is polled up to 30 times.
		for (int i = 0; i < 30 && !logged; i++) {
			logged = StandIn.server().getLog().stream().anyMatch(line -> line.startsWith("report.cancel "));
			Thread.sleep(100);
		}
		assertTrue(logged, StandIn.server().getLog().toString());
		// An unknown connection id gives 5.
		assertEquals(5, manager.cancelExecution("no such connection"));
	}

	@Test
	void exportModelWritesTheActionScriptForATable() throws Exception {
		String id = StandIn.connect();
		// exportModel gives the script-player action log for creating a model over one table,
		// without packaging or publishing it.
		assertEquals("<actionLog type=\"scriptPlayer\" language=\"en\">"
				+ "<action name=\"createNewModel\"><param name=\"language\">en</param><param name=\"namespace\">Staff</param></action>"
				+ "<action name=\"addDataSource\"><param name=\"namespace\">Staff</param><param name=\"dataSource\">HR</param></action>"
				+ "<action name=\"createDbQuerySubjectForTable\"><param name=\"namespace\">Staff</param>"
				+ "<param name=\"dataSourceNamespace\">Staff</param><param name=\"table\">EMPLOYEES</param>"
				+ "<param name=\"language\">en</param></action></actionLog>", manager.exportModel(id, "en", "Staff", "HR", "EMPLOYEES"));
	}

	@Test
	void publishPackageMakesATablesRowsReadable() throws Exception {
		String id = StandIn.connect();
		// The empty argument and the table HR.EMPLOYEES, qualified by its data source, build a
		// package in Samples; the script ends by publishing it to the folder's search path, with
		// the apostrophes escaped as &apos;.
		String script = manager.publishPackage(id, "en", "Staff", "", "HR.EMPLOYEES", "/Public Folders/Samples", "Staff package");
		assertEquals(0, manager.getErrorcode(id), manager.getErrorMessage(id));
		assertTrue(script.endsWith("<action name=\"publishPackage\"><param name=\"package\">Staff package</param>"
				+ "<param name=\"folder\">/content/folder[@name=&apos;Samples&apos;]</param></action></actionLog>"), script);
		// The new package is listed, and its table's rows can be generated through
		// [Staff].[EMPLOYEES] references.
		String packages = manager.getObjects(id, "/Public Folders/Samples", new int[] { 2 }, false);
		assertTrue(packages.contains("<package SimplePath=\"/Public Folders/Samples/Staff package\" name=\"Staff package\"/>"), packages);
		assertEquals(0, manager.packageGenerateData(id, "/Public Folders/Samples/Staff package",
				new String[] { "[Staff].[EMPLOYEES].[NAME]", "[Staff].[EMPLOYEES].[SALARY]" }, new String[0], new String[0], new String[0], false));
		assertEquals(List.of("Ann Lee|52000.00", "Bob Stone|48500.50", "Chen Wu|61000.00", "Dana Ruiz|45000.00"), readAll(id));

		// A package name with an apostrophe and double quotes is refused with 101 and an empty
		// script.
		assertEquals("", manager.publishPackage(id, "en", "Staff", "", "HR.EMPLOYEES", "/Public Folders/Samples", "Bob's \"best\""));
		assertEquals(101, manager.getErrorcode(id));

		// updateMetadata calls are counted before a publish to a missing folder; the count stays
		// the same, so the 103 comes before any update is sent.
		long updates = StandIn.server().getLog().stream().filter(line -> line.startsWith("metadata.updateMetadata")).count();
		assertEquals("", manager.publishPackage(id, "en", "Staff", "", "HR.EMPLOYEES", "/Public Folders/Nowhere", "Lost package"));
		assertEquals(103, manager.getErrorcode(id));
		assertEquals(updates, StandIn.server().getLog().stream().filter(line -> line.startsWith("metadata.updateMetadata")).count());
	}

	@Test
	void eachGenerationRunsWithAGeneratorOfItsOwnKind() throws Exception {
		String id = StandIn.connect();
		// A package run and then two report runs on one connection give the same rows each time,
		// so no generator state carries over between kinds of run or between runs.
		assertEquals(0, manager.packageGenerateData(id, PACKAGE, new String[] { CITY }, new String[0], new String[0], new String[0], true));
		assertEquals(4, readAll(id).size());
		for (int run = 0; run < 2; run++) {
			assertEquals(0, manager.reportGenerateData(id, PACKAGE, "Orders list", new String[] { "fromId" }, new String[] { "8" },
					new String[] { "integer", "string", "real" }));
			assertEquals(List.of("8|Madrid|210.00"), readAll(id));
		}
	}

	@Test
	void saveReportStoresANamedReport() throws Exception {
		// This CognosConnection is used directly: it connects and logs on before saving through
		// its report service wrapper.
		CognosConnection connection = new CognosConnection(StandIn.gateway(StandIn.server()), false, "LDAP", "alice", "secret");
		assertEquals(0, connection.connectCognosServer());
		assertEquals(0, connection.logon());
		String id = StandIn.connect();
		String spec = manager.getReportspecification(id, PACKAGE + "/Orders list");
		// saveReport takes the folder's search path, the new name and the specification copied
		// from Orders list.
		assertTrue(connection.getReportServiceWrapper().saveReport("/content/folder[@name='Samples']", "Saved orders", spec));
		// The saved report then shows up through the manager's own connection.
		String reports = manager.getReports(id, "/Public Folders/Samples", false, true);
		assertTrue(reports.contains("<report SimplePath=\"/Public Folders/Samples/Saved orders\" name=\"Saved orders\"/>"), reports);
	}
}
