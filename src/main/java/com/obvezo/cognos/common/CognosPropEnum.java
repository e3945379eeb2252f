/*
 * Enumerates property names as constants spelled exactly as written; ordinals follow declaration
 * order, so inserting or reordering constants changes the ordinal of every later one.
 */
package com.obvezo.cognos.common;

import com.obvezo.cognos.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public enum CognosPropEnum {
	defaultName,

	searchPath,

	specification,

	base,

	user,

	credentials,

	version,

	consumers,

	connectionString,

	credentialNamespaces,

	permissions,

	policies,

	connections,

	description,

	userCapabilityPolicies,

	packageBase,

	powerPlay8Configuration,

	userInterfaces,

	userName,

	notificationEMail,

	hidden
}
