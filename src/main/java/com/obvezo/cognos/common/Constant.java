/*
 * Holds integer codes for report output formats and layout kinds, storage type names, and fixed
 * folder names, search paths and path delimiter characters. Fields in an interface are implicitly
 * static and final. These are compile-time constants, inlined into the classes that use them, so
 * changing a value requires recompiling those classes.
 */
package com.obvezo.cognos.common;

import com.obvezo.cognos.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public abstract interface Constant {
	/**
	 * Output format codes run from 0 to 8 with no gaps.
	 */
	public static final int REP_HTML = 0;
	public static final int REP_XML = 1;
	public static final int REP_PDF = 2;
	public static final int REP_CSV = 3;
	public static final int REP_HTML_FRAG = 4;
	public static final int REP_MHT = 5;
	public static final int REP_SINGLEXLS = 6;
	public static final int REP_XLS = 7;
	public static final int REP_XLWA = 8;
	/**
	 * Layout kinds run from 0, unknown, to 7 with no gaps.
	 */
	public static final int LAYOUT_FORMAT_UNKNOWN = 0;
	public static final int LAYOUT_FORMAT_LIST = 1;
	public static final int LAYOUT_FORMAT_CROSSTAB = 2;
	public static final int LAYOUT_FORMAT_CHART = 3;
	public static final int LAYOUT_FORMAT_CHART_3DAXIS = 4;
	public static final int LAYOUT_FORMAT_CHART_MARIMEKKO = 5;
	public static final int LAYOUT_FORMAT_MAP = 6;
	public static final int LAYOUT_FORMAT_REPEATER_TABLE = 7;
	/**
	 * Storage type names, all lowercase words.
	 */
	public static final String CF_STRING = "string";
	public static final String CF_INTEGER = "integer";
	public static final String CF_REAL = "real";
	public static final String CF_TIME = "time";
	public static final String CF_DATE = "date";
	public static final String CF_TSTAMP = "timestamp";
	public static final String CF_UNKNOWN = "unknown";
	/**
	 * Public folders have a simple path and a separate search path, while the root uses /Root for
	 * both and content as its name.
	 */
	public static final String PUBLIC_FOLDER_SIMPLE_PATH = "/Public Folders";
	public static final String PUBLIC_FOLDER_NAME = "Public Folders";
	public static final String PUBLIC_FOLDER_SEARCHPATH = "/content";
	public static final String MYFOLDER_SIMPLEPATH = "/My Folders";
	public static final String MYFOLDER_NAME = "My Folders";
	public static final String ROOT_FOLDER_SIMPLE_PATH = "/Root";
	public static final String ROOT_FOLDER_SEARCHPATH = "/Root";
	public static final String ROOT_FOLDER_NAME = "content";
	public static final String MY_FOLDER_SYNTAX = "CAMID(";
	/**
	 * Three names hold the same slash string; the char forms that follow pair the slash with the
	 * single and double quote characters.
	 */
	public static final String PATH_SEPERATOR = "/";
	public static final String PATH_SEPERATOR_PATTERN = "/";
	public static final String PATH_SEPERATER = "/";
	public static final String PATH_SINGLE_QUOTER_STRING = "'";
	public static final String PATH_DOUBLE_QUOTER_STRING = "\"";
	public static final char PATH_SEPERATER_CHAR = '/';
	public static final char PATH_SINGLE_QUOTER = '\'';
	public static final char PATH_DOUBLE_QUOTER = '"';
}
