/*
 * Checks path normalising: getRegularPath merges runs of slashes, adds a leading slash and keeps a
 * trailing one, while getPathFromPathString splits a path into its names and drops the empty ones.
 */
package com.obvezo.cognos.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CognosUtilTest {
	@Test
	void normalisesPaths() {
		assertEquals("/Public Folders/Samples", CognosUtil.getRegularPath("/Public Folders//Samples"));
		assertEquals("/a/b/", CognosUtil.getRegularPath("a///b/"));
		assertArrayEquals(new String[] { "Public Folders", "Samples", "GO Sales" },
				CognosUtil.getPathFromPathString("//Public Folders/Samples//GO Sales"));
	}
}
