/*
 * Checks the report specification that ReportGenerator writes from report spec items: the schema
 * version, the selection with each item kind, the escaped detail filter, the optional list of
 * columns and the column storage types.
 */
package com.obvezo.cognos.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvezo.cognos.common.ReportSpecItem;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportGeneratorTest {
	/**
	 * Every name and reference field gets the same value, so each item kind finds what it needs
	 * whichever of the fields it reads.
	 */
	private static ReportSpecItem item(String type, String name, String ref) {
		ReportSpecItem item = new ReportSpecItem();
		item.itemType = type;
		item.att_datetype = "integer";
		item.att_queryItemName = item.att_measureName = item.att_levelName = name;
		// For a detail filter the reference doubles as its filter expression.
		item.att_queryItemfullname = item.att_MUN = item.att_LUN = item.att_filterExpression = ref;
		item.att_DUN = "[S].[D]";
		item.att_HUN = "[S].[D].[H]";
		return item;
	}

	/**
	 * Three selected items and one filter; only the three selected ones become list columns.
	 */
	private final List<ReportSpecItem> items = Arrays.asList(item("dataItem", "Id", "[S].[Q].[Id]"),
			item("dataItemMeasure", "Revenue", "[S].[M].[Revenue]"), item("dataItemLevelSet", "City", "[S].[D].[H].[City]"),
			item("detailFilter", null, "[S].[Q].[Id] > 2"));

	@Test
	void writesSelectionFilterAndListColumnsInTheRequestedVersion() {
		ReportGenerator generator = new ReportGenerator();
		// With the list flag true, the fourth argument false and 10, the specification uses schema
		// 7.0 and writes autoSummary false on the selection.
		String spec = generator.createReportSpecification("/content/package[@name='P']", items, true, false, 10);

		assertTrue(spec.startsWith("<report  xmlns=\"http://developer.cognos.com/schemas/report/7.0/\""), spec);
		assertTrue(spec.contains("<modelPath>/content/package[@name='P']</modelPath>"), spec);
		assertTrue(spec.contains("<selection autoSummary=\"false\">"), spec);
		assertTrue(spec.contains("<dataItem name=\"Id\" aggregate=\"automatic\" rollupAggregate=\"automatic\"><expression>[S].[Q].[Id]</expression>"), spec);
		assertTrue(spec.contains("<dataItemMeasure name=\"Revenue\"><dmMember><MUN>[S].[M].[Revenue]</MUN>"), spec);
		assertTrue(spec.contains("<dataItemLevelSet name=\"City\"><dmLevel><LUN>[S].[D].[H].[City]</LUN>"), spec);
		// The greater-than sign in the expression is escaped as &gt;.
		assertTrue(spec.contains("<detailFilter><filterExpression>[S].[Q].[Id] &gt; 2</filterExpression>"), spec);
		assertTrue(spec.contains("<list name=\"List1\" refQuery=\"Query1\""), spec);
		for (String column : new String[] { "Id", "Revenue", "City" }) {
			assertTrue(spec.contains("<dataItemValue refDataItem=\"" + column + "\"/>"), column);
		}
		// There is one storage type per column: three, as the filter is not a column.
		assertEquals(3, generator.getColumnStorageTypes().length);

		// With the fourth argument true and 8, the schema is 6.0 and the selection has no
		// autoSummary attribute.
		String summarized = new ReportGenerator().createReportSpecification("/content/package[@name='P']", items, true, true, 8);
		assertTrue(summarized.startsWith("<report  xmlns=\"http://developer.cognos.com/schemas/report/6.0/\""), summarized);
		assertFalse(summarized.contains("autoSummary"), summarized);

		// With the list flag false the data items are still written, but no list.
		String noList = new ReportGenerator().createReportSpecification("/content/package[@name='P']", items, false, false, 10);
		assertTrue(noList.contains("<dataItem name=\"Id\""), noList);
		assertFalse(noList.contains("<list"), noList);
	}
}
