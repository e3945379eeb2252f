package com.obvezo.cognos.common;

/**
 * One item of a report specification: a selected data item, measure, level, hierarchy, member
 * property or detail filter of a package model, as PackageDataGenerator reads it from the
 * package metadata and ReportGenerator writes it into the specification.
 */
public class ReportSpecItem {
	/** Set once a calculation has been selected. */
	public static boolean isIncludeCalculations = false;

	/** dataItem, dataItemMeasure, dataItemLevelSet, dataItemHierarchySet, dataItemMemberProperty or detailFilter. */
	public String itemType;

	public String att_queryItemName;
	public String att_queryItemfullname;
	public String att_datetype;
	public String att_measureName;
	public String att_MUN;
	public String att_levelName;
	public String att_LUN;
	public String att_hierarchyName;
	public String att_HUN;
	public String att_dimensionName;
	public String att_DUN;
	public String att_filterExpression;
}
