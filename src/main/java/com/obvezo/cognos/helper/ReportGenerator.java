/*
 * Builds a report specification as an object tree from a list of report items, serializes it to
 * XML and rewrites the root element's namespace to match a requested schema version.
 * createReportSpecification resets the shared fields and ensures a single query with a selection
 * and a source. It also ensures one page, plus one list bound to that query for list reports. Each
 * item is then dispatched by its itemType to add a data item or a detail filter to the first
 * query, and each item that yields a column name also gets a list column and a storage-type slot.
 * Every call replaces the instance fields, so getColumnStorageTypes reflects only the most recent
 * call.
 */
package com.obvezo.cognos.helper;

import com.obvezo.cognos.Copyright;
import com.obvezo.cognos.common.CognosLogUtil;
import com.obvezo.cognos.common.ReportSpecItem;
import com.obvezo.cognos.schemas.report._7.CSS;
import com.obvezo.cognos.schemas.report._7.Contents;
import com.obvezo.cognos.schemas.report._7.DUN;
import com.obvezo.cognos.schemas.report._7.DataItem;
import com.obvezo.cognos.schemas.report._7.DataItemElement;
import com.obvezo.cognos.schemas.report._7.DataItemHierarchySet;
import com.obvezo.cognos.schemas.report._7.DataItemLabel;
import com.obvezo.cognos.schemas.report._7.DataItemLevelSet;
import com.obvezo.cognos.schemas.report._7.DataItemMeasure;
import com.obvezo.cognos.schemas.report._7.DataItemMemberProperty;
import com.obvezo.cognos.schemas.report._7.DataItemValue;
import com.obvezo.cognos.schemas.report._7.DataSource;
import com.obvezo.cognos.schemas.report._7.DefaultStyle;
import com.obvezo.cognos.schemas.report._7.DefaultStyles;
import com.obvezo.cognos.schemas.report._7.DetailFilter;
import com.obvezo.cognos.schemas.report._7.DetailFilters;
import com.obvezo.cognos.schemas.report._7.DmDimension;
import com.obvezo.cognos.schemas.report._7.DmHierarchy;
import com.obvezo.cognos.schemas.report._7.DmLevel;
import com.obvezo.cognos.schemas.report._7.DmMember;
import com.obvezo.cognos.schemas.report._7.DmMemberProperty;
import com.obvezo.cognos.schemas.report._7.Expression;
import com.obvezo.cognos.schemas.report._7.FilterExpression;
import com.obvezo.cognos.schemas.report._7.HUN;
import com.obvezo.cognos.schemas.report._7.LUN;
import com.obvezo.cognos.schemas.report._7.Layout;
import com.obvezo.cognos.schemas.report._7.LayoutElement;
import com.obvezo.cognos.schemas.report._7.Layouts;
import com.obvezo.cognos.schemas.report._7.ListColumn;
import com.obvezo.cognos.schemas.report._7.ListColumnBody;
import com.obvezo.cognos.schemas.report._7.ListColumnTitle;
import com.obvezo.cognos.schemas.report._7.ListColumns;
import com.obvezo.cognos.schemas.report._7.MPUN;
import com.obvezo.cognos.schemas.report._7.MUN;
import com.obvezo.cognos.schemas.report._7.Model;
import com.obvezo.cognos.schemas.report._7.Page;
import com.obvezo.cognos.schemas.report._7.PageBody;
import com.obvezo.cognos.schemas.report._7.Queries;
import com.obvezo.cognos.schemas.report._7.QueriesItem;
import com.obvezo.cognos.schemas.report._7.Query;
import com.obvezo.cognos.schemas.report._7.Report;
import com.obvezo.cognos.schemas.report._7.ReportPages;
import com.obvezo.cognos.schemas.report._7.ReportPagesChoice;
import com.obvezo.cognos.schemas.report._7.ReportPagesChoiceItem;
import com.obvezo.cognos.schemas.report._7.Selection;
import com.obvezo.cognos.schemas.report._7.Source;
import com.obvezo.cognos.schemas.report._7.Style;
import com.obvezo.cognos.schemas.report._7.TextItem;
import com.obvezo.cognos.schemas.report._7.types.DataItemAggregateType;
import com.obvezo.cognos.schemas.report._7.types.DataItemRollupAggregateType;

import java.io.StringWriter;
import java.util.List;

@Copyright(
        "\r\n\r\nLicensed Materials - Property of Acme Analytics\r\n\r\nAcme Analytics Products: Modeler Common\r\n\r\n© Copyright Acme Analytics 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Analytics.\r\n\r\n")
public class ReportGenerator {
    /**
     * The report tree being built, replaced at the start of each createReportSpecification call;
     * every private helper reads it through the first query or first page, so none of them can run
     * before that call.
     */
    private Report _reportSpec = null;
    /**
     * When false, no list is placed on the page and addLayoutColumn returns early, so the output
     * still has its query items but no columns in the layout.
     */
    private boolean _isListReport = false;
    /**
     * Read only when the selection is first created in makesureSelectionExist, and only a false
     * value is written into the spec.
     */
    private boolean _autoSummary = false;
    /**
     * One slot per input item that is not a detail filter, filled in input order with
     * att_datetype. Items of an unknown type, or whose name attribute is null, are still counted
     * but never written, which leaves null slots at the end of the array.
     */
    private String[] columnsStorageTypes = null;

    /**
     * The query name below is used both for the query created in makesureSelectionExist and as the
     * list's refQuery, which is what binds the list to that query.
     */
    private final String _defaultPageName = "Page1";
    private final String _defaultLayoutListRefQueryName = "Query1";
    private final String _defaultLayoutListName = "List1";


    public ReportGenerator() {

    }

    /**
     * Returns null when marshalling fails or when version is neither 8 nor 10; for example,
     * version 10 yields XML whose root namespace ends in 7.0/. The flags are stored before the
     * make-sure helpers run because those helpers read them.
     */
    public String createReportSpecification(String modelPath, List<ReportSpecItem> reportItems, boolean isListReport, boolean autoSummary, int version) {

        _reportSpec = new Report();
        _isListReport = isListReport;
        _autoSummary = autoSummary;
        _reportSpec.setModelPath(modelPath);
        _reportSpec.setReportVariables(null);
        // The expression locale is fixed for every generated spec and does not depend on any
        // argument.
        _reportSpec.setExpressionLocale("en-us");

        // The query and the page skeleton must exist before the loop, since every add method
        // dereferences the first query's selection and addLayoutColumn dereferences the first
        // layout element's list.
        makesureSelectionExist();
        makesureListColumnsExist();
        // A first pass sizes the storage-type array; detail filters are skipped because they never
        // produce a column. The comparison ignores case, so "DetailFilter" is also skipped, and an
        // item with a null itemType throws here.
        int selectCount = 0;
        for (ReportSpecItem item : reportItems) {
            if (item.itemType.equalsIgnoreCase("detailFilter")) continue;
            selectCount++;
        }
        int colIdx = 0;
        // Example: items of type dataItem, detailFilter and dataItemMeasure give selectCount 2,
        // and the second loop fills indexes 0 and 1 in that order.
        columnsStorageTypes = new String[selectCount];
        for (ReportSpecItem item : reportItems) {
            // A null result, from a filter or an unrecognised type, adds no column and consumes no
            // array slot.
            String columnName = addReportQueries(item);
            if (columnName != null) {
                addLayoutColumn(columnName);
                columnsStorageTypes[colIdx] = item.att_datetype;
                colIdx++;
            }
        }
        // getXML returns null on failure, and reviseReportSpecVersionBeforeRender turns that into
        // a null result.
        String xmlStr = getXML();
        return reviseReportSpecVersionBeforeRender(xmlStr, version);
    }


    /// Private methods
    private void makesureListColumnsExist() {
        // Each level of the layouts, layout, report pages and choice chain is created only if
        // absent; because _reportSpec is new on every call, in practice all of them are created
        // here.
        if (_reportSpec.getLayouts() == null)
            _reportSpec.setLayouts(new Layouts());
        if (_reportSpec.getLayouts().getLayout() == null)
            _reportSpec.getLayouts().setLayout(new Layout());
        if (_reportSpec.getLayouts().getLayout().getReportPages() == null)
            _reportSpec.getLayouts().getLayout().setReportPages(new ReportPages());
        if (_reportSpec.getLayouts().getLayout().getReportPages().getReportPagesChoice() == null) {
            _reportSpec.getLayouts().getLayout().getReportPages().setReportPagesChoice(new ReportPagesChoice());
            Page page = new Page();
            page.setName(_defaultPageName);
            page.setStyle(new Style());
            page.getStyle().setDefaultStyles(new DefaultStyles());
            DefaultStyle defaultStyle = new DefaultStyle();
            // The page, its body and the list each get a single default style reference (pg, pb
            // and ls respectively).
            defaultStyle.setRefStyle("pg");
            page.getStyle().getDefaultStyles().addDefaultStyle(defaultStyle);
            ReportPagesChoiceItem rps = new ReportPagesChoiceItem();
            rps.setPage(page);
            _reportSpec.getLayouts().getLayout().getReportPages().getReportPagesChoice().addReportPagesChoiceItem(rps);
        }
        // Only the first choice item is used, and addLayoutColumn relies on the same index 0 page.
        Page page = _reportSpec.getLayouts().getLayout().getReportPages().getReportPagesChoice().getReportPagesChoiceItem(0).getPage();
        if (page.getPageBody() == null) {
            page.setPageBody(new PageBody());
            page.getPageBody().setStyle(new Style());
            page.getPageBody().getStyle().setDefaultStyles(new DefaultStyles());
            DefaultStyle defaultStyle = new DefaultStyle();
            defaultStyle.setRefStyle("pb");
            page.getPageBody().getStyle().getDefaultStyles().addDefaultStyle(defaultStyle);
        }
        if (page.getPageBody().getContents() == null)
            page.getPageBody().setContents(new Contents());
        // The list is added only to an empty body and only for list reports, so at most one list
        // exists and it is layout element 0.
        if (page.getPageBody().getContents().getLayoutElementCount() == 0 && _isListReport) {
            com.obvezo.cognos.schemas.report._7.List list = new com.obvezo.cognos.schemas.report._7.List();
            list.setRefQuery(_defaultLayoutListRefQueryName);
            list.setHorizontalPagination(true);
            list.setName(_defaultLayoutListName);
            list.setStyle(new Style());
            list.getStyle().setDefaultStyles(new DefaultStyles());
            DefaultStyle defaultStyle = new DefaultStyle();
            defaultStyle.setRefStyle("ls");
            list.getStyle().getDefaultStyles().addDefaultStyle(defaultStyle);
            list.getStyle().setCSS(new CSS());
            list.getStyle().getCSS().setValue("border-collapse:collapse");
            // The empty column container is filled later by addLayoutColumn; without it that
            // method would fail on getListColumns().
            list.setListColumns(new ListColumns());
            LayoutElement layoutElement = new LayoutElement();
            layoutElement.setList(list);

            page.getPageBody().getContents().addLayoutElement(layoutElement);
        }
    }

    /**
     * Guarantees that query index 0 exists with a selection and a source, since every add method
     * reads index 0 without checking.
     */
    private void makesureSelectionExist() {
        if (_reportSpec.getQueries() == null)
            _reportSpec.setQueries(new Queries());

        if (_reportSpec.getQueries().getQueriesItemCount() == 0) {
            Query query = new Query();
            query.setName(_defaultLayoutListRefQueryName);
            QueriesItem q = new QueriesItem();
            q.setQuery(query);
            _reportSpec.getQueries().addQueriesItem(q);
        }

        if (_reportSpec.getQueries().getQueriesItem(0).getQuery().getSelection() == null) {
            _reportSpec.getQueries().getQueriesItem(0).getQuery().setSelection(new Selection());
            // When autoSummary is true the attribute is left unset rather than written as true.
            if (!_autoSummary)
                _reportSpec.getQueries().getQueriesItem(0).getQuery().getSelection().setAutoSummary(_autoSummary);
        }

        // The source gets an empty Model; the model path itself is stored on the report by
        // createReportSpecification.
        if (_reportSpec.getQueries().getQueriesItem(0).getQuery().getSource() == null) {
            _reportSpec.getQueries().getQueriesItem(0).getQuery().setSource(new Source());
            _reportSpec.getQueries().getQueriesItem(0).getQuery().getSource().setModel(new Model());
        }
    }

    /**
     * Called only from addDetailFilter, so a query whose input has no filter items keeps a null
     * DetailFilters.
     */
    private void makesureDetailFiltersExist() {
        if (_reportSpec.getQueries().getQueriesItem(0).getQuery().getDetailFilters() == null)
            _reportSpec.getQueries().getQueriesItem(0).getQuery().setDetailFilters(new DetailFilters());

    }

    /**
     * Dispatches on itemType ignoring case and returns the name that becomes both the data item's
     * name and, in addLayoutColumn, the column's refDataItem, so the two stay in step. An
     * unrecognised type adds nothing and returns null.
     */
    private String addReportQueries(ReportSpecItem item) {
        if (item.itemType.equalsIgnoreCase("dataItemHierarchySet")) {
            addDataItemHierarchySet(item);
            return item.att_hierarchyName;
        } else if (item.itemType.equalsIgnoreCase("dataItemLevelSet")) {
            addDataItemLevelSet(item);
            return item.att_levelName;
        } else if (item.itemType.equalsIgnoreCase("dataItemMeasure")) {
            addDataItemMeasure(item);
            return item.att_measureName;
        } else if (item.itemType.equalsIgnoreCase("dataItemMemberProperty")) {
            addDataItemMemberProperty(item);
            return item.att_queryItemName;
        } else if (item.itemType.equalsIgnoreCase("dataItem")) {
            addDataItem(item);
            return item.att_queryItemName;
        } else if (item.itemType.equalsIgnoreCase("detailFilter")) {
            addDetailFilter(item);
            return null;
        }
        return null;
    }

    /**
     * Unlike the shared helpers, this path captions both the hierarchy and the dimension with
     * att_hierarchyName rather than att_dimensionName, and sets rootMembersOnly to false.
     */
    private void addDataItemHierarchySet(ReportSpecItem item) {
        Selection _selection = _reportSpec.getQueries().getQueriesItem(0).getQuery().getSelection();

        DataItemHierarchySet dataitemHierarchySet = new DataItemHierarchySet();
        dataitemHierarchySet.setName(item.att_hierarchyName);
        dataitemHierarchySet.setRootMembersOnly(false);
        DmHierarchy dmH = new DmHierarchy();
        HUN hun = new HUN();
        hun.setContent(item.att_HUN);
        dmH.setHUN(hun);
        dmH.setItemCaption(item.att_hierarchyName);
        dataitemHierarchySet.setDmHierarchy(dmH);
        DmDimension dmD = new DmDimension();
        DUN dun = new DUN();
        dun.setContent(item.att_DUN);
        dmD.setDUN(dun);
        dmD.setItemCaption(item.att_hierarchyName);
        dataitemHierarchySet.setDmDimension(dmD);
        DataItemElement itemElement = new DataItemElement();
        itemElement.setDataItemHierarchySet(dataitemHierarchySet);
        _selection.addDataItemElement(itemElement);
    }

    /**
     * A level set is given its level, dimension and hierarchy, each with the unique name taken
     * from the item's LUN, DUN and HUN fields.
     */
    private void addDataItemLevelSet(ReportSpecItem item) {
        Selection _selection = _reportSpec.getQueries().getQueriesItem(0).getQuery().getSelection();

        DataItemLevelSet dataitemLevelSet = new DataItemLevelSet();
        dataitemLevelSet.setName(item.att_levelName);

        addDmLevel(dataitemLevelSet, item);
        addDmDimension(dataitemLevelSet, item);
        addDmHierary(dataitemLevelSet, item);

        DataItemElement dii = new DataItemElement();
        dii.setDataItemLevelSet(dataitemLevelSet);
        _selection.addDataItemElement(dii);
    }

    /**
     * The target is typed as Object so one helper serves several data item kinds; for a type not
     * listed here the level is built and then discarded.
     */
    private void addDmLevel(Object obj, ReportSpecItem item) {
        DmLevel dmLevel = new DmLevel();
        LUN lun = new LUN();
        lun.setContent(item.att_LUN);
        dmLevel.setLUN(lun);
        dmLevel.setItemCaption(item.att_levelName);

        if (obj instanceof DataItemLevelSet) {
            ((DataItemLevelSet) obj).setDmLevel(dmLevel);
        } else if (obj instanceof DataItemMemberProperty) {
            ((DataItemMemberProperty) obj).setDmLevel(dmLevel);
        }
    }

    /**
     * The dimension caption comes from att_dimensionName; this helper is shared by level sets,
     * measures and member properties.
     */
    private void addDmDimension(Object obj, ReportSpecItem item) {
        DmDimension dimension = new DmDimension();
        DUN dun = new DUN();
        dun.setContent(item.att_DUN);
        dimension.setDUN(dun);
        dimension.setItemCaption(item.att_dimensionName);

        if (obj instanceof DataItemLevelSet) {
            ((DataItemLevelSet) obj).setDmDimension(dimension);
        } else if (obj instanceof DataItemMeasure) {
            ((DataItemMeasure) obj).setDmDimension(dimension);
        } else if (obj instanceof DataItemMemberProperty) {
            ((DataItemMemberProperty) obj).setDmDimension(dimension);
        }

    }

    /**
     * Attaches a hierarchy captioned with att_hierarchyName to level sets and member properties;
     * other targets are ignored.
     */
    private void addDmHierary(Object obj, ReportSpecItem item) {
        DmHierarchy hierarchy = new DmHierarchy();
        HUN hun = new HUN();
        hun.setContent(item.att_HUN);
        hierarchy.setHUN(hun);
        hierarchy.setItemCaption(item.att_hierarchyName);

        if (obj instanceof DataItemLevelSet) {
            ((DataItemLevelSet) obj).setDmHierarchy(hierarchy);
        } else if (obj instanceof DataItemMemberProperty) {
            ((DataItemMemberProperty) obj).setDmHierarchy(hierarchy);
        }
    }

    /**
     * The member's caption is the measure name, and it is attached only to measures.
     */
    private void addDmMember(Object obj, ReportSpecItem item) {
        DmMember member = new DmMember();
        MUN mun = new MUN();
        mun.setContent(item.att_MUN);
        member.setMUN(mun);
        member.setItemCaption(item.att_measureName);
        if (obj instanceof DataItemMeasure) {
            ((DataItemMeasure) obj).setDmMember(member);
        }
    }

    /**
     * The property's unique name is att_queryItemfullname and its caption is att_queryItemName,
     * matching the data item's name set in addDataItemMemberProperty.
     */
    private void addDmMemberProperty(Object obj, ReportSpecItem item) {
        DmMemberProperty property = new DmMemberProperty();
        MPUN mpun = new MPUN();
        mpun.setContent(item.att_queryItemfullname);
        property.setMPUN(mpun);
        property.setItemCaption(item.att_queryItemName);

        if (obj instanceof DataItemMemberProperty) {
            ((DataItemMemberProperty) obj).setDmMemberProperty(property);
        }
    }

    /**
     * A measure receives only a member and a dimension, with no hierarchy or level. The array form
     * getQueriesItem()[0] reaches the same first query as getQueriesItem(0) used elsewhere.
     */
    private void addDataItemMeasure(ReportSpecItem item) {
        Selection _selection = _reportSpec.getQueries().getQueriesItem()[0].getQuery().getSelection();
        DataItemMeasure _dataItemMeasure = new DataItemMeasure();
        _dataItemMeasure.setName(item.att_measureName);

        addDmMember(_dataItemMeasure, item);
        addDmDimension(_dataItemMeasure, item);

        DataItemElement dii = new DataItemElement();
        dii.setDataItemMeasure(_dataItemMeasure);
        _selection.addDataItemElement(dii);
    }

    /**
     * A member property is the only kind that receives all four references: property, dimension,
     * hierarchy and level.
     */
    private void addDataItemMemberProperty(ReportSpecItem item) {
        Selection _selection = _reportSpec.getQueries().getQueriesItem()[0].getQuery().getSelection();
        DataItemMemberProperty _dataItemMemberProperty = new DataItemMemberProperty();
        _dataItemMemberProperty.setName(item.att_queryItemName);

        addDmMemberProperty(_dataItemMemberProperty, item);
        addDmDimension(_dataItemMemberProperty, item);
        addDmHierary(_dataItemMemberProperty, item);
        addDmLevel(_dataItemMemberProperty, item);

        DataItemElement dii = new DataItemElement();
        dii.setDataItemMemberProperty(_dataItemMemberProperty);
        _selection.addDataItemElement(dii);
    }

    /**
     * A plain data item is an expression over att_queryItemfullname, with both aggregate and
     * rollup aggregate set to automatic.
     */
    private void addDataItem(ReportSpecItem item) {
        Selection _selection = _reportSpec.getQueries().getQueriesItem()[0].getQuery().getSelection();
        DataItem dataitem = new DataItem();
        Expression ep = new Expression();
        ep.setContent(item.att_queryItemfullname);
        dataitem.setExpression(ep);
        dataitem.setName(item.att_queryItemName);
        dataitem.setAggregate(DataItemAggregateType.AUTOMATIC);
        dataitem.setRollupAggregate(DataItemRollupAggregateType.AUTOMATIC);
        DataItemElement dii = new DataItemElement();
        dii.setDataItem(dataitem);
        _selection.addDataItemElement(dii);
    }

    /**
     * A filter goes only into the query's detail filters; it adds no selection entry and no
     * column.
     */
    private void addDetailFilter(ReportSpecItem item) {
        makesureDetailFiltersExist();
        DetailFilters detailFilters = _reportSpec.getQueries().getQueriesItem()[0].getQuery().getDetailFilters();
        DetailFilter df = new DetailFilter();
        FilterExpression fe = new FilterExpression();
        fe.setContent(item.att_filterExpression);
        df.setFilterExpression(fe);
        detailFilters.addDetailFilter(df);
    }

    /**
     * Returns early for an empty name or a non-list report, yet createReportSpecification still
     * records the storage type in both cases. The list is reached as layout element 0, the one
     * created by makesureListColumnsExist.
     */
    private void addLayoutColumn(String ccName) {
        if (ccName == null || ccName.length() == 0 || !_isListReport)
            return;
        com.obvezo.cognos.schemas.report._7.List _reportSpecList = _reportSpec.getLayouts().getLayout().getReportPages().getReportPagesChoice().getReportPagesChoiceItem(0).getPage().getPageBody().getContents().getLayoutElement()[0].getList();
        ListColumn listColumn = new ListColumn();
        // The title cell shows the data item's label with style lt and the body cell shows its
        // value with style lm; both reference ccName, so it must equal a data item name in the
        // query.
        listColumn.setListColumnTitle(new ListColumnTitle());
        ListColumnTitle title = listColumn.getListColumnTitle();
        title.setStyle(new Style());
        title.getStyle().setDefaultStyles(new DefaultStyles());
        DefaultStyle defaultStyle = new DefaultStyle();
        defaultStyle.setRefStyle("lt");
        title.getStyle().getDefaultStyles().addDefaultStyle(defaultStyle);
        title.setContents(new Contents());
        TextItem textItem = new TextItem();
        textItem.setDataSource(new DataSource());
        textItem.getDataSource().setDataItemLabel(new DataItemLabel());
        textItem.getDataSource().getDataItemLabel().setRefDataItem(ccName);
        LayoutElement layoutElement_T = new LayoutElement();
        layoutElement_T.setTextItem(textItem);
        title.getContents().addLayoutElement(layoutElement_T);
        listColumn.setListColumnBody(new ListColumnBody());
        ListColumnBody body = listColumn.getListColumnBody();
        body.setStyle(new Style());
        body.getStyle().setDefaultStyles(new DefaultStyles());
        DefaultStyle defaultStyleBody = new DefaultStyle();
        defaultStyleBody.setRefStyle("lm");
        body.getStyle().getDefaultStyles().addDefaultStyle(defaultStyleBody);
        body.setContents(new Contents());
        TextItem textItemBody = new TextItem();
        textItemBody.setDataSource(new DataSource());
        textItemBody.getDataSource().setDataItemValue(new DataItemValue());
        textItemBody.getDataSource().getDataItemValue().setRefDataItem(ccName);
        LayoutElement layoutElement_B = new LayoutElement();
        layoutElement_B.setTextItem(textItemBody);
        body.getContents().addLayoutElement(layoutElement_B);

        _reportSpecList.getListColumns().addListColumn(listColumn);
    }

    /**
     * Any Throwable from marshalling is logged by its message and turned into a null return
     * instead of propagating.
     */
    private String getXML() {
        try {
            StringWriter output = new StringWriter();
            _reportSpec.marshal(output);
            return output.toString();
        } catch (Throwable e) {
            CognosLogUtil.writeErrorLog(e.getMessage());
        }
        return null;
    }

    /**
     * Example: for input starting with an XML declaration followed by a report element whose xmlns
     * ends in 7.0/, the prefix before "<report " is dropped. After the first eight characters, the
     * length of the namespace prefix is skipped, leaving "7.0/\" ..."; the cut after the first
     * quote leaves the remaining attributes. Version 8 then writes the 6.0/ namespace and version
     * 10 writes the 7.0/ one. The slicing assumes the namespace attribute directly follows
     * "<report ".
     */
    public static String reviseReportSpecVersionBeforeRender(String xmlString, int version) {
        if (xmlString == null || xmlString.length() == 0)
            return null;
        String xmlStringRevised = null;
        String report_Start = "<report ";
        String toRevise_Start = "xmlns=\"http://developer.cognos.com/schemas/report/";
        int index = xmlString.indexOf(report_Start);
        xmlString = index > 0 ? xmlString.substring(index, xmlString.length()) : xmlString;
        int namespaceIndex = xmlString.indexOf(toRevise_Start);
        if (namespaceIndex > 0) {
            String report_Start_cpy = xmlString.substring(0, report_Start.length());
            String remaining = xmlString.substring(report_Start_cpy.length() + toRevise_Start.length(), xmlString.length());
            int quoteIndex = remaining.indexOf("\"");
            remaining = quoteIndex > 0 ? remaining.substring(quoteIndex + 1) : remaining;
            // now place the proper version namespace here
            if (version == 8)
                xmlStringRevised = report_Start_cpy + " xmlns=\"http://developer.cognos.com/schemas/report/6.0/\" " + remaining;
            else if (version == 10)
                xmlStringRevised = report_Start_cpy + " xmlns=\"http://developer.cognos.com/schemas/report/7.0/\" " + remaining;
        }
        // Null when the namespace text was not found after position zero or when version is
        // neither 8 nor 10.
        return xmlStringRevised;
    }

    /**
     * Returns the field itself rather than a copy, so callers share the array; it is null until
     * the first createReportSpecification call.
     */
    public String[] getColumnStorageTypes() {
        return columnsStorageTypes;
    }
}
