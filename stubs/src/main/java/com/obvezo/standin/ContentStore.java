// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.cognos.developer.schemas.bibus._3.Account;
import com.cognos.developer.schemas.bibus._3.Analysis;
import com.cognos.developer.schemas.bibus._3.AnyTypeProp;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseClassArrayProp;
import com.cognos.developer.schemas.bibus._3.BooleanProp;
import com.cognos.developer.schemas.bibus._3.Content;
import com.cognos.developer.schemas.bibus._3.DataSource;
import com.cognos.developer.schemas.bibus._3.Folder;
import com.cognos.developer.schemas.bibus._3.Package;
import com.cognos.developer.schemas.bibus._3.Query;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportView;
import com.cognos.developer.schemas.bibus._3.StringProp;
import com.cognos.developer.schemas.bibus._3.TokenProp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The stand-in server's content store (see README.md), loaded from a content-store XML file:
 * <pre>
 * &lt;contentStore anonymousAccess="true|false"&gt;
 *   &lt;account namespace="LDAP" user="alice" password="..."&gt; (the account's My Folders) &lt;/account&gt;
 *   &lt;dataSource name="sales"&gt;
 *     &lt;table name="ORDERS" delay="milliseconds"&gt;
 *       &lt;column name="ID" type="integer|real|string|date|time|timestamp"/&gt; ...
 *       &lt;row&gt;1|2.5|Paris|2020-01-31&lt;/row&gt; ...
 *   &lt;content&gt; (Public Folders) folder, package (dataSource="..." holding a model), report
 *     (hidden="true|false", specification child), reportView (base="sibling report name")
 * </pre>
 * A package's model is in the metadata form (folder, querySubject, queryItem, queryItemFolder,
 * filter, calculation, dimension, hierarchy, level, measure); items name their table column as
 * column="TABLE.COLUMN".
 */
public class ContentStore {
	private static final List<String> OBJECT_TYPES = Arrays.asList("folder", "package", "report", "reportView", "query", "analysis");

	/** One object of the store. */
	public static final class Node {
		public final String type;
		public final String name;
		public final Node parent;
		public final List<Node> children = new ArrayList<>();
		/** The store element: a package's holds its model, a data source's its tables. */
		public final Element element;
		/** An account's id in CAMID("..."). */
		public String id;
		public String specification;
		public boolean hidden;
		public Node base;

		Node(String type, String name, Node parent, Element element) {
			this.type = type;
			this.name = name;
			this.parent = parent;
			this.element = element;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		public String searchPath() {
			if (id != null) {
				return "CAMID(\"" + id + "\")";
			}
			if (parent == null) {
				return "/content";
			}
			char quote = name.indexOf('\'') >= 0 ? '"' : '\'';
			return parent.searchPath() + "/" + type + "[@name=" + quote + name + quote + "]";
		}
	}

	public final boolean anonymousAccess;
	public final Node content = new Node("content", "Public Folders", null, null);
	public final Node dataSources = new Node("dataSources", "", null, null);
	public final Node anonymous;
	private final List<Node> accounts = new ArrayList<>();

	public ContentStore(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
		anonymousAccess = Boolean.parseBoolean(root.getAttribute("anonymousAccess"));
		dataSources.id = ":";
		anonymous = addAccount("::Anonymous", null);
		for (Element child : children(root)) {
			switch (child.getTagName()) {
			case "account":
				addAccount(child.getAttribute("namespace") + ":u:" + child.getAttribute("user"), child);
				break;
			case "dataSource":
				new Node("dataSource", child.getAttribute("name"), dataSources, child);
				break;
			case "content":
				addObjects(content, child);
				break;
			default:
				throw new IllegalArgumentException("unknown store element " + child.getTagName());
			}
		}
	}

	private Node addAccount(String id, Element element) {
		Node account = new Node("account", id.substring(id.lastIndexOf(':') + 1), null, element);
		account.id = id;
		accounts.add(account);
		Node myFolders = new Node("folder", "My Folders", account, null);
		if (element != null) {
			addObjects(myFolders, element);
		}
		return account;
	}

	private void addObjects(Node parent, Element element) {
		for (Element child : children(element)) {
			if (!OBJECT_TYPES.contains(child.getTagName())) {
				continue;
			}
			Node node = new Node(child.getTagName(), child.getAttribute("name"), parent, child);
			node.hidden = Boolean.parseBoolean(child.getAttribute("hidden"));
			Element spec = child(child, "specification");
			if (spec != null) {
				node.specification = spec.getTextContent().trim();
			}
			addObjects(node, child);
		}
		for (Node node : parent.children) {
			if (node.type.equals("reportView")) {
				node.base = child(parent, "report", node.element.getAttribute("base"));
			}
		}
	}

	/** The account that the credentials name, or null. */
	public Node account(String namespace, String user, String password) {
		for (Node account : accounts) {
			Element e = account.element;
			if (e != null && e.getAttribute("namespace").equals(namespace) && e.getAttribute("user").equals(user)
					&& e.getAttribute("password").equals(password)) {
				return account;
			}
		}
		return null;
	}

	/** A data source by name, or null. */
	public Node dataSource(String name) {
		return child(dataSources, "dataSource", name);
	}

	/** The child of a type and name, or null. */
	public static Node child(Node parent, String type, String name) {
		for (Node node : parent.children) {
			if (node.type.equals(type) && node.name.equals(name)) {
				return node;
			}
		}
		return null;
	}

	/** The objects that a search path names, in the store's order; '~' is the caller's account. */
	public synchronized List<Node> query(String searchPath, Node caller) {
		Set<Node> found = new LinkedHashSet<>();
		for (String term : searchPath.split(" \\| ")) {
			found.addAll(evaluate(term.trim(), caller));
		}
		return new ArrayList<>(found);
	}

	/** The one object a search path names, or null. */
	public Node find(String searchPath, Node caller) {
		List<Node> found = query(searchPath, caller);
		return found.size() == 1 ? found.get(0) : null;
	}

	private List<Node> evaluate(String term, Node caller) {
		List<Node> set = new ArrayList<>();
		int pos;
		if (term.startsWith("/content")) {
			set.add(content);
			pos = "/content".length();
		} else if (term.startsWith("CAMID(\"")) {
			pos = term.indexOf("\")");
			if (pos < 0) {
				throw new IllegalArgumentException("bad search path " + term);
			}
			String id = term.substring("CAMID(\"".length(), pos);
			for (Node account : accounts) {
				if (account.id.equals(id)) {
					set.add(account);
				}
			}
			if (id.equals(dataSources.id)) {
				set.add(dataSources);
			}
			pos += 2;
		} else if (term.startsWith("~")) {
			if (caller != null) {
				set.add(caller);
			}
			pos = 1;
		} else {
			throw new IllegalArgumentException("bad search path " + term);
		}
		while (pos < term.length()) {
			if (term.charAt(pos) != '/') {
				throw new IllegalArgumentException("bad search path " + term);
			}
			boolean deep = term.startsWith("//", pos);
			pos += deep ? 2 : 1;
			int end = pos;
			while (end < term.length() && term.charAt(end) != '[' && term.charAt(end) != '/') {
				end++;
			}
			String type = term.substring(pos, end);
			String name = null;
			pos = end;
			if (term.startsWith("[@name=", pos)) {
				char quote = term.charAt(pos + 7);
				int close = term.indexOf(quote + "]", pos + 8);
				if (close < 0) {
					throw new IllegalArgumentException("bad search path " + term);
				}
				name = term.substring(pos + 8, close);
				pos = close + 2;
			}
			List<Node> next = new ArrayList<>();
			for (Node node : set) {
				collect(node, type, name, deep, next);
			}
			set = next;
		}
		return set;
	}

	private static void collect(Node node, String type, String name, boolean deep, List<Node> into) {
		for (Node child : node.children) {
			if ((type.equals("*") || type.equals(child.type)) && (name == null || name.equals(child.name))) {
				into.add(child);
			}
			if (deep) {
				collect(child, type, name, true, into);
			}
		}
	}

	/** The SDK object for a node, with its name, search path and the properties of its class. */
	public static BaseClass toBaseClass(Node node) {
		BaseClass object;
		switch (node.type) {
		case "content":
			object = new Content();
			break;
		case "account":
			object = new Account();
			break;
		case "dataSource":
			object = new DataSource();
			break;
		case "package":
			object = new Package();
			break;
		case "report":
			Report report = new Report();
			report.setSpecification(anyType(node.specification));
			report.setHidden(bool(node.hidden));
			object = report;
			break;
		case "reportView":
			ReportView view = new ReportView();
			if (node.base != null) {
				BaseClassArrayProp base = new BaseClassArrayProp();
				base.setValue(new BaseClass[] { toBaseClass(node.base) });
				view.setBase(base);
			}
			view.setHidden(bool(node.hidden));
			object = view;
			break;
		case "query":
			Query query = new Query();
			query.setSpecification(anyType(node.specification));
			object = query;
			break;
		case "analysis":
			Analysis analysis = new Analysis();
			analysis.setSpecification(anyType(node.specification));
			object = analysis;
			break;
		default:
			object = new Folder();
		}
		TokenProp name = new TokenProp();
		name.setValue(node.name);
		object.setDefaultName(name);
		StringProp path = new StringProp();
		path.setValue(node.searchPath());
		object.setSearchPath(path);
		return object;
	}

	private static AnyTypeProp anyType(String value) {
		AnyTypeProp prop = new AnyTypeProp();
		prop.setValue(value);
		return prop;
	}

	private static BooleanProp bool(boolean value) {
		BooleanProp prop = new BooleanProp();
		prop.setValue(value);
		return prop;
	}

	/** The child elements of an element. */
	public static List<Element> children(Element element) {
		List<Element> list = new ArrayList<>();
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The first child element of a tag name, or null. */
	public static Element child(Element element, String tag) {
		for (Element child : children(element)) {
			if (child.getTagName().equals(tag)) {
				return child;
			}
		}
		return null;
	}

	/** The first child element of a tag name whose name attribute is the given name, or null. */
	public static Element child(Element element, String tag, String name) {
		for (Element child : children(element)) {
			if (child.getTagName().equals(tag) && child.getAttribute("name").equals(name)) {
				return child;
			}
		}
		return null;
	}
}
