// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.cognos.developer.schemas.bibus._3.AsynchDetail;
import com.cognos.developer.schemas.bibus._3.AsynchDetailParameters;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportMetadata;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchRequest;
import com.cognos.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportServiceMetadataSpecification;
import com.cognos.developer.schemas.bibus._3.ReportServiceSpecification;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.obvezo.standin.ContentStore.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The stand-in server's report service (see README.md): answers a metadata request with a
 * package's model, runs a list-report specification over its data-source rows (the output, handed
 * over by render, is the list's columns as tab-separated lines of UTF-16 text, gzip'd), lists a
 * specification's parameters, ends conversations on cancel, and adds reports.
 */
class ReportService implements Exchange.Service {
	private static final Map<String, String> DATATYPES = Map.of("integer", "10", "real", "21", "date", "50",
			"time", "51", "timestamp", "52", "string", "60");
	private static final Map<String, ParameterDataTypeEnum> PARAMETER_TYPES = Map.of(
			"integer", ParameterDataTypeEnum.xsdInt, "real", ParameterDataTypeEnum.xsdDecimal,
			"string", ParameterDataTypeEnum.xsdString, "date", ParameterDataTypeEnum.xsdDate,
			"time", ParameterDataTypeEnum.xsdTime, "timestamp", ParameterDataTypeEnum.xsdDateTime);
	/** The element of a selection item that holds the _ref of the model item it is bound to. */
	private static final Map<String, String> UNIQUE_NAMES = Map.of("dataItem", "expression",
			"dataItemMeasure", "MUN", "dataItemLevelSet", "LUN", "dataItemHierarchySet", "HUN",
			"dataItemMemberProperty", "MPUN");
	/** A detail filter: [model item] op value. */
	private static final Pattern FILTER = Pattern.compile("(\\[[^\\]]*\\](?:\\.\\[[^\\]]*\\])*)\\s*(<>|<=|>=|=|<|>)\\s*(.*)");
	/** How long a delayed render sleeps between looks at its conversation, in milliseconds. */
	private static final long SLICE = 50;

	private final ContentStore store;
	private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();

	ReportService(ContentStore store) {
		this.store = store;
	}

	public Object call(Exchange exchange) throws Exception {
		switch (exchange.request.operation) {
		case "runSpecification":
			ReportServiceSpecification specification = (ReportServiceSpecification) exchange.arg(0);
			if (specification instanceof ReportServiceMetadataSpecification) {
				return metadata(exchange, text(specification));
			}
			exchange.target = "specification";
			// The run options are never read in this stub: exchange.arg(2) is ignored for both
			// runSpecification and run. As a result, the requested output format has no effect.
			// The real report service honours options such as the output format.
			return run(exchange, text(specification), (ParameterValue[]) exchange.arg(1));
		case "run":
			return run(exchange, storedSpecification(exchange), (ParameterValue[]) exchange.arg(1));
		case "getParameters":
			return parameters(exchange, storedSpecification(exchange));
		case "getParametersSpecification":
			exchange.target = "specification";
			return parameters(exchange, text((ReportServiceSpecification) exchange.arg(0)));
		case "render":
			return render(exchange);
		case "wait":
		case "getOutput":
			// The stub's wait and getOutput only check that the conversation exists and then
			// answer complete with no details. The real service returns the run's status or its
			// output pages here. In this stub, output reaches the caller only as the attachment of
			// render.
			conversation(exchange, false);
			return reply(AsynchReplyStatusEnum.complete, new AsynchDetail[0]);
		case "cancel":
			conversation(exchange, true).cancelled = true;
			exchange.outcome = "cancelled";
			return null;
		case "add":
			return add(exchange);
		default:
			throw new Exception("unknown operation " + exchange.request.operation);
		}
	}

	/** The model of the package that a metadata request's connection names. */
	private AsynchReply metadata(Exchange exchange, String request) throws Exception {
		String path = parse(request).getAttribute("connection");
		exchange.target = path;
		Document doc = newDocument();
		Element response = doc.createElement("response");
		doc.appendChild(response);
		synchronized (store) {
			Model model = new Model(packageAt(path, exchange.caller));
			response.appendChild(model.describe(doc, model.top, ""));
			exchange.outcome = model.refs.size() + " model items";
		}
		AsynchDetailReportMetadata detail = new AsynchDetailReportMetadata();
		detail.setMetadata(new XmlEncodedXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + serialize(response)));
		return reply(AsynchReplyStatusEnum.complete, new AsynchDetail[] { detail });
	}

	/**
	 * Runs a list report: the list's query over the rows of its table, filtered, with auto summary
	 * unless the selection turns it off. The output waits in a new conversation for render; a
	 * parameter without a value gives a prompt page instead, and no conversation.
	 */
	private AsynchReply run(Exchange exchange, String specification, ParameterValue[] values) throws Exception {
		List<String> names = new ArrayList<>();
		List<String[]> rows = new ArrayList<>();
		Set<String> missing = new LinkedHashSet<>();
		long delay;
		synchronized (store) {
			Element report = parse(specification);
			Model model = model(report, exchange.caller);
			List<Element> lists = descendants(report, "list");
			// This stub runs only specifications with exactly one list, and it builds output only
			// from that list's column bodies. The real report service runs any report
			// specification, including those with several lists, crosstabs or charts.
			if (lists.size() != 1) {
				throw new Exception("the stand-in runs list reports with exactly one list, this one has " + lists.size());
			}
			Element query = query(report, lists.get(0).getAttribute("refQuery"));
			List<Element> selections = descendants(query, "selection");
			Element selection = selections.isEmpty() ? null : selections.get(0);
			List<Column> columns = new ArrayList<>();
			List<Boolean> facts = new ArrayList<>();
			for (Element body : descendants(lists.get(0), "listColumnBody")) {
				List<Element> refs = descendants(body, "dataItemValue");
				if (refs.isEmpty()) {
					throw new Exception("a list column has no dataItemValue");
				}
				String name = refs.get(0).getAttribute("refDataItem");
				Element item = model.bound(uniqueName(selection, name, query.getAttribute("name")));
				Column column = model.column(item);
				boolean fact = item.getTagName().equals("measure");
				if (fact && !column.numeric()) {
					throw new Exception("measure " + name + " is bound to a non-numeric column");
				}
				names.add(name);
				columns.add(column);
				facts.add(fact);
			}
			if (columns.isEmpty()) {
				throw new Exception("the list has no columns");
			}
			Element table = columns.get(0).table;
			List<Filter> filters = model.filters(query);
			for (Column column : columns) {
				sameTable(table, column.table);
			}
			for (Filter filter : filters) {
				sameTable(table, filter.column.table);
				if (filter.parameter != null) {
					String value = value(values, filter.parameter);
					if (value == null || value.isEmpty()) {
						missing.add(filter.parameter);
					} else {
						filter.bind(value);
					}
				}
			}
			if (!missing.isEmpty()) {
				return prompting(exchange, missing);
			}
			delay = table.hasAttribute("delay") ? Long.parseLong(table.getAttribute("delay")) : 0;
			for (Element row : ContentStore.children(table)) {
				String[] cells = row.getTextContent().split("\\|", -1);
				if (row.getTagName().equals("row") && matches(filters, cells)) {
					String[] out = new String[columns.size()];
					for (int i = 0; i < out.length; i++) {
						out[i] = cell(cells, columns.get(i).index);
					}
					rows.add(out);
				}
			}
			if (selection == null || !"false".equals(selection.getAttribute("autoSummary"))) {
				rows = summarize(rows, facts);
			}
		}
		String id = UUID.randomUUID().toString();
		conversations.put(id, new Conversation(output(names, rows), delay));
		AsynchReply reply = reply(AsynchReplyStatusEnum.complete, new AsynchDetail[0]);
		reply.setPrimaryRequest(request(id));
		AsynchSecondaryRequest render = new AsynchSecondaryRequest();
		render.setName("render");
		reply.setSecondaryRequests(new AsynchSecondaryRequest[] { render });
		exchange.outcome = rows.size() + " rows, conversation " + id;
		return reply;
	}

	/** The reply to a run that misses parameter values: a prompting status and a prompt page. */
	private static AsynchReply prompting(Exchange exchange, Set<String> missing) {
		AsynchDetailReportStatus status = new AsynchDetailReportStatus();
		status.setStatus(AsynchDetailReportStatusEnum.prompting);
		AsynchDetailReportOutput page = new AsynchDetailReportOutput();
		page.setOutputPages(new String[] { "<html><body><p>Please provide values for these parameters: "
				+ escape(String.join(", ", missing)) + "</p></body></html>" });
		exchange.outcome = "prompting for " + String.join(", ", missing);
		return reply(AsynchReplyStatusEnum.complete, new AsynchDetail[] { status, page });
	}

	/** Hands over a conversation's output, after the delay of its table. */
	private AsynchReply render(Exchange exchange) throws Exception {
		Conversation conversation = conversation(exchange, false);
		for (long waited = 0; waited < conversation.delay; waited += SLICE) {
			if (conversation.cancelled) {
				break;
			}
			Thread.sleep(Math.min(SLICE, conversation.delay - waited));
		}
		if (conversation.cancelled) {
			throw new Exception("conversation cancelled");
		}
		exchange.attachment = conversation.output;
		exchange.outcome = conversation.output.length + " bytes";
		AsynchReply reply = reply(AsynchReplyStatusEnum.complete, new AsynchDetail[0]);
		reply.setPrimaryRequest(request(exchange.target));
		return reply;
	}

	/** The parameters (?name? in the detail filters of the specification's queries), typed from the compared item. */
	private AsynchReply parameters(Exchange exchange, String specification) throws Exception {
		Map<String, String> types = new LinkedHashMap<>();
		synchronized (store) {
			Element report = parse(specification);
			Model model = model(report, exchange.caller);
			for (Element query : descendants(report, "query")) {
				for (Filter filter : model.filters(query)) {
					if (filter.parameter != null) {
						types.putIfAbsent(filter.parameter, filter.column.type);
					}
				}
			}
		}
		List<BaseParameter> parameters = new ArrayList<>();
		for (Map.Entry<String, String> entry : types.entrySet()) {
			BaseParameter parameter = new BaseParameter();
			parameter.setName(entry.getKey());
			parameter.setType(PARAMETER_TYPES.get(entry.getValue()));
			parameter.setDefaultValue(new ParmValueItem[0]);
			parameters.add(parameter);
		}
		AsynchDetailParameters detail = new AsynchDetailParameters();
		detail.setParameters(parameters.toArray(new BaseParameter[0]));
		exchange.outcome = "parameters " + types.keySet();
		return reply(AsynchReplyStatusEnum.conversationComplete, new AsynchDetail[] { detail });
	}

	/** Stores a report under a folder or package, replacing one of the same name. */
	private BaseClass add(Exchange exchange) throws Exception {
		String path = String.valueOf(exchange.arg(0));
		exchange.target = path;
		if (!(exchange.arg(1) instanceof Report)) {
			throw new Exception("the stand-in adds reports only");
		}
		Report report = (Report) exchange.arg(1);
		String name = report.getDefaultName() == null ? null : report.getDefaultName().getValue();
		String specification = report.getSpecification() == null ? null : report.getSpecification().getValue();
		if (name == null || name.isEmpty()) {
			throw new Exception("the report to add has no defaultName");
		}
		if (specification == null || specification.isEmpty()) {
			throw new Exception("the report to add has no specification");
		}
		synchronized (store) {
			Node parent = store.find(path, exchange.caller);
			if (parent == null || !(parent.type.equals("folder") || parent.type.equals("package"))) {
				throw new Exception("no folder or package at " + path);
			}
			Node old = ContentStore.child(parent, "report", name);
			parent.children.remove(old);
			Node node = new Node("report", name, parent, null);
			node.specification = specification;
			exchange.target = node.searchPath();
			exchange.outcome = old == null ? "added" : "replaced";
			return ContentStore.toBaseClass(node);
		}
	}

	/** The specification of the report (or of a report view's base) that the first argument names. */
	private String storedSpecification(Exchange exchange) throws Exception {
		String path = String.valueOf(exchange.arg(0));
		exchange.target = path;
		Node node = store.find(path, exchange.caller);
		if (node != null && node.type.equals("reportView")) {
			node = node.base;
		}
		if (node == null || !node.type.equals("report") || node.specification == null) {
			throw new Exception("no report at " + path);
		}
		return node.specification;
	}

	/** The conversation of the request that the first argument holds; ending it takes it away. */
	private Conversation conversation(Exchange exchange, boolean end) throws Exception {
		AsynchRequest request = (AsynchRequest) exchange.arg(0);
		String id = request == null ? null : request.getConversationContext();
		exchange.target = String.valueOf(id);
		Conversation conversation = id == null ? null : end ? conversations.remove(id) : conversations.get(id);
		if (conversation == null) {
			throw new Exception("conversation " + id + " has ended or is unknown");
		}
		return conversation;
	}

	private Model model(Element report, Node caller) throws Exception {
		List<Element> paths = descendants(report, "modelPath");
		if (paths.isEmpty()) {
			throw new Exception("the specification has no modelPath");
		}
		return new Model(packageAt(paths.get(0).getTextContent().trim(), caller));
	}

	/** The package that a search path names (a package's model path names its package). */
	private Node packageAt(String path, Node caller) throws Exception {
		Node node = store.find(path, caller);
		int model = path.lastIndexOf("/model");
		if (node == null && model > 0) {
			node = store.find(path.substring(0, model), caller);
		}
		if (node == null || !node.type.equals("package")) {
			throw new Exception("no package at " + path);
		}
		return node;
	}

	/** The query of a name in a report specification. */
	private static Element query(Element report, String name) throws Exception {
		for (Element query : descendants(report, "query")) {
			if (query.getAttribute("name").equals(name)) {
				return query;
			}
		}
		throw new Exception("no query named " + name);
	}

	/** The _ref that the selection item of a name is bound by. */
	private static String uniqueName(Element selection, String name, String query) throws Exception {
		if (selection != null) {
			for (Element item : ContentStore.children(selection)) {
				String tag = UNIQUE_NAMES.get(item.getLocalName());
				if (tag != null && item.getAttribute("name").equals(name)) {
					List<Element> unique = descendants(item, tag);
					if (unique.isEmpty()) {
						throw new Exception("data item " + name + " has no " + tag);
					}
					return unique.get(0).getTextContent().trim();
				}
			}
		}
		throw new Exception("no data item named " + name + " in query " + query);
	}

	private static void sameTable(Element table, Element other) throws Exception {
		if (table != other) {
			throw new Exception("the query uses more than one table: " + table.getAttribute("name") + ", "
					+ other.getAttribute("name"));
		}
	}

	/** The value of a parameter (its first value's use), or null. */
	private static String value(ParameterValue[] values, String name) {
		if (values != null) {
			for (ParameterValue value : values) {
				if (value != null && name.equals(value.getName()) && value.getValue() != null && value.getValue().length > 0
						&& value.getValue()[0] instanceof SimpleParmValueItem) {
					return ((SimpleParmValueItem) value.getValue()[0]).getUse();
				}
			}
		}
		return null;
	}

	private static boolean matches(List<Filter> filters, String[] cells) {
		for (Filter filter : filters) {
			String cell = cell(cells, filter.column.index);
			int order;
			if (filter.number != null) {
				if (cell.isEmpty()) {
					return false;
				}
				order = new BigDecimal(cell).compareTo(filter.number);
			} else {
				order = cell.compareTo(filter.value);
			}
			boolean match;
			switch (filter.op) {
			case "=":
				match = order == 0;
				break;
			case "<>":
				match = order != 0;
				break;
			case "<":
				match = order < 0;
				break;
			case ">":
				match = order > 0;
				break;
			case "<=":
				match = order <= 0;
				break;
			default:
				match = order >= 0;
			}
			if (!match) {
				return false;
			}
		}
		return true;
	}

	private static String cell(String[] cells, int index) {
		return index < cells.length ? cells[index] : "";
	}

	/** Auto summary: rows equal in all non-fact columns merge, their fact columns summed. */
	private static List<String[]> summarize(List<String[]> rows, List<Boolean> facts) {
		Map<List<String>, String[]> merged = new LinkedHashMap<>();
		for (String[] row : rows) {
			List<String> key = new ArrayList<>();
			for (int i = 0; i < row.length; i++) {
				if (!facts.get(i)) {
					key.add(row[i]);
				}
			}
			String[] into = merged.get(key);
			if (into == null) {
				merged.put(key, row.clone());
				continue;
			}
			for (int i = 0; i < row.length; i++) {
				if (facts.get(i) && !row[i].isEmpty()) {
					// Auto summary in this stub always sums fact columns; empty cells are skipped.
					// The real server aggregates each measure by its own rule, which need not be a
					// sum.
					into[i] = into[i].isEmpty() ? row[i] : new BigDecimal(into[i]).add(new BigDecimal(row[i])).toPlainString();
				}
			}
		}
		return new ArrayList<>(merged.values());
	}

	/** A title line and one line per row, tab-separated, in UTF-16 with a byte-order mark, gzip'd. */
	private static byte[] output(List<String> names, List<String[]> rows) throws IOException {
		StringBuilder text = new StringBuilder(String.join("\t", names)).append('\n');
		for (String[] row : rows) {
			text.append(String.join("\t", row)).append('\n');
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The output is always this gzip'd UTF-16 tab-separated text, whatever format was asked
		// for. The real service renders the format requested in the run options.
		try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(bytes), StandardCharsets.UTF_16)) {
			writer.write(text.toString());
		}
		return bytes.toByteArray();
	}

	private static AsynchReply reply(AsynchReplyStatusEnum status, AsynchDetail[] details) {
		AsynchReply reply = new AsynchReply();
		reply.setStatus(status);
		reply.setDetails(details);
		reply.setSecondaryRequests(new AsynchSecondaryRequest[0]);
		return reply;
	}

	private static AsynchRequest request(String id) {
		AsynchRequest request = new AsynchRequest();
		request.setConversationContext(id);
		return request;
	}

	private static String text(ReportServiceSpecification specification) throws Exception {
		if (specification == null || specification.getValue() == null || specification.getValue().toString() == null) {
			throw new Exception("no specification");
		}
		return specification.getValue().toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The elements of a local name below an element, in document order. */
	static List<Element> descendants(Element parent, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/** The root element of an XML text, read namespace-aware. */
	static Element parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/** An element as XML text, without declaration or added whitespace. */
	static String serialize(Element element) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(out));
		return out.toString();
	}

	/** A package's model: its nodes by _ref, bound to the columns of the package's data source. */
	private final class Model {
		final Element top;
		final Element dataSource;
		final Map<String, Element> refs = new HashMap<>();

		Model(Node pkg) throws Exception {
			Node source = store.dataSource(pkg.element.getAttribute("dataSource"));
			if (source == null) {
				throw new Exception("package " + pkg.name + " names no known data source");
			}
			dataSource = source.element;
			Element model = ContentStore.child(pkg.element, "model");
			if (model == null || ContentStore.children(model).isEmpty()) {
				throw new Exception("package " + pkg.name + " has no model");
			}
			top = ContentStore.children(model).get(0);
			index(top, "");
		}

		private void index(Element node, String parentPath) {
			String path = path(parentPath, node);
			refs.put(path, node);
			for (Element child : ContentStore.children(node)) {
				index(child, path);
			}
		}

		private String path(String parentPath, Element node) {
			return (parentPath.isEmpty() ? "" : parentPath + ".") + "[" + node.getAttribute("name") + "]";
		}

		/**
		 * The metadata form of a model node and its children: name, _ref and _path, the datatype of a
		 * bound item, isNamespace of a folder, and an expression as stored.
		 */
		Element describe(Document doc, Element node, String parentPath) throws Exception {
			String path = path(parentPath, node);
			Element out = doc.createElement(node.getTagName());
			out.setAttribute("name", node.getAttribute("name"));
			out.setAttribute("_ref", path);
			out.setAttribute("_path", path);
			if (node.hasAttribute("column")) {
				out.setAttribute("datatype", DATATYPES.get(column(node).type));
			}
			if (node.getTagName().equals("folder")) {
				out.setAttribute("isNamespace", node.hasAttribute("isNamespace") ? node.getAttribute("isNamespace")
						: node == top ? "1" : "0");
			}
			if (node.hasAttribute("expression")) {
				out.setAttribute("expression", node.getAttribute("expression"));
			}
			for (Element child : ContentStore.children(node)) {
				out.appendChild(describe(doc, child, path));
			}
			return out;
		}

		/** The model node of a _ref that is bound to a column. */
		Element bound(String ref) throws Exception {
			Element node = refs.get(ref);
			if (node == null) {
				throw new Exception("unknown model item " + ref);
			}
			if (!node.hasAttribute("column")) {
				throw new Exception("model item " + ref + " is not bound to a table column");
			}
			return node;
		}

		/** The column that a model node names as column="TABLE.COLUMN". */
		Column column(Element node) throws Exception {
			String name = node.getAttribute("column");
			int dot = name.indexOf('.');
			Element table = dot < 0 ? null : ContentStore.child(dataSource, "table", name.substring(0, dot));
			if (table != null) {
				int index = 0;
				for (Element column : ContentStore.children(table)) {
					if (column.getTagName().equals("column")) {
						if (column.getAttribute("name").equals(name.substring(dot + 1))) {
							String type = column.getAttribute("type");
							if (!DATATYPES.containsKey(type)) {
								throw new Exception("column " + name + " has an unknown type " + type);
							}
							return new Column(table, index, type);
						}
						index++;
					}
				}
			}
			throw new Exception("model item " + node.getAttribute("name") + " is bound to unknown column " + name);
		}

		/** The detail filters of a query: a model filter's _ref stands for its expression. */
		List<Filter> filters(Element query) throws Exception {
			List<Filter> filters = new ArrayList<>();
			for (Element expression : descendants(query, "filterExpression")) {
				String text = expression.getTextContent().trim();
				Element named = refs.get(text);
				if (named != null) {
					if (!named.getTagName().equals("filter")) {
						throw new Exception("model item " + text + " is not a filter");
					}
					text = named.getAttribute("expression").trim();
				}
				// This stub accepts only a single comparison of one bound model item with a
				// literal or a ?parameter?; anything else throws. The real server evaluates its
				// full expression language in detail filters.
				Matcher matcher = FILTER.matcher(text);
				if (!matcher.matches()) {
					throw new Exception("unsupported filter expression: " + text);
				}
				Filter filter = new Filter(column(bound(matcher.group(1))), matcher.group(2));
				String value = matcher.group(3).trim();
				if (value.length() > 1 && value.startsWith("?") && value.endsWith("?")) {
					filter.parameter = value.substring(1, value.length() - 1);
				} else if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
					filter.bind(value.substring(1, value.length() - 1).replace("''", "'"));
				} else {
					try {
						new BigDecimal(value);
					} catch (NumberFormatException e) {
						throw new Exception("unsupported filter value: " + value);
					}
					filter.bind(value);
				}
				filters.add(filter);
			}
			return filters;
		}
	}

	/** A table column: its table element, its place in a row and its type. */
	private static final class Column {
		final Element table;
		final int index;
		final String type;

		Column(Element table, int index, String type) {
			this.table = table;
			this.index = index;
			this.type = type;
		}

		boolean numeric() {
			return type.equals("integer") || type.equals("real");
		}
	}

	/** A detail filter: a column compared with a value, or with a parameter's value once bound. */
	private static final class Filter {
		final Column column;
		final String op;
		String parameter;
		String value;
		/** The value of a numeric column's filter. */
		BigDecimal number;

		Filter(Column column, String op) {
			this.column = column;
			this.op = op;
		}

		void bind(String value) throws Exception {
			this.value = value;
			if (column.numeric()) {
				try {
					number = new BigDecimal(value.trim());
				} catch (NumberFormatException e) {
					throw new Exception("'" + value + "' is not a number, the filter compares a numeric column");
				}
			}
		}
	}

	/** A run's output, its table's delay, and whether it was cancelled. */
	private static final class Conversation {
		final byte[] output;
		final long delay;
		volatile boolean cancelled;

		Conversation(byte[] output, long delay) {
			this.output = output;
			this.delay = delay;
		}
	}
}
