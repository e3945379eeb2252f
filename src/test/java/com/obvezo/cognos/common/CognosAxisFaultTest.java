/*
 * Checks that CognosAxisFault.convertToString copes with an AxisFault whose details were all
 * cleared.
 */
package com.obvezo.cognos.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.axis.AxisFault;
import org.junit.jupiter.api.Test;

class CognosAxisFaultTest {
	@Test
	void formatsAFaultWithoutDetails() {
		AxisFault fault = new AxisFault("no such report");
		// With no details left, the text must still begin with the fault's message.
		fault.clearFaultDetails();
		String text = CognosAxisFault.convertToString(fault);
		assertTrue(text.startsWith("Message:no such report"), text);
	}
}
