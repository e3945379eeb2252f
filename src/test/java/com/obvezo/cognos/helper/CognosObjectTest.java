/*
 * Checks how CognosObject quotes names, how it turns search paths into simple paths, names and
 * types, and that a failed query finds no object.
 */
package com.obvezo.cognos.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class CognosObjectTest {
	@Test
	void quotesNamesForSimplePaths() {
		// A plain name stays bare; a name with a single quote or a slash gets double quotes, and
		// one with a double quote gets single quotes, even when it also holds a slash.
		assertEquals("Sales", CognosObject.nameToPathString("Sales"));
		assertEquals("\"'Q1'\"", CognosObject.nameToPathString("'Q1'"));
		assertEquals("'\"Q1\"'", CognosObject.nameToPathString("\"Q1\""));
		assertEquals("\"a/b\"", CognosObject.nameToPathString("a/b"));
		assertEquals("'a/\"b\"'", CognosObject.nameToPathString("a/\"b\""));
	}

	@Test
	void turnsSearchPathsIntoSimplePathsNamesAndTypes() {
		CognosConnection connection = new CognosConnection("http://localhost:1/", true, "", "", "");
		// The content root becomes /Public Folders, and the package name, holding both an
		// apostrophe and a slash, comes back double-quoted in the simple path but bare from
		// getObjName.
		CognosObject pkg = new CognosObject(connection, "/content/folder[@name='Samples']/package[@name=\"Bob's/Sales\"]");
		assertEquals("/Public Folders/Samples/\"Bob's/Sales\"", pkg.getObjSimplePath());
		assertEquals("Bob's/Sales", pkg.getObjName());
		assertEquals("package", pkg.getObjTypeDescribe());
		assertEquals(CognosObject.CognosObjectType.OBJ_TYPE_PACKAGE, pkg.getObjType());

		// The CAMID part before My Folders is dropped from the simple path.
		CognosObject mine = new CognosObject(connection, "CAMID(\"LDAP:u:alice\")/folder[@name='My Folders']/folder[@name='Drafts']");
		assertEquals("/My Folders/Drafts", mine.getObjSimplePath());
	}

	@Test
	void aFailedQueryFindsNoObjectAndNoType() {
		CognosConnection connection = new CognosConnection("http://localhost:1/p2pd", true, "", "", "");
		// Connecting returns 0 here, and only the later queries fail, so existence comes back
		// false and the type comes back OBJ_TYPE_UNKNOWN.
		assertEquals(0, connection.connectCognosServer());
		assertFalse(new CognosObject(connection, "/content/folder[@name='Samples']").isObjectExist());
		assertEquals(CognosObject.CognosObjectType.OBJ_TYPE_UNKNOWN, new CognosObject(connection, "/Public Folders/Samples").getObjType());
	}
}
