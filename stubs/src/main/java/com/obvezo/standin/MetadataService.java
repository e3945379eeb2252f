// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.obvezo.standin.ContentStore.Node;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The stand-in server's metadata service (see README.md): updateMetadata carries out an mdProvider
 * action log, in order: it builds a model namespace with a query subject per data-source table (a
 * query item per column), makes a package of it and publishes the package into a folder.
 */
class MetadataService implements Exchange.Service {
	private final ContentStore store;

	MetadataService(ContentStore store) {
		this.store = store;
	}

	public Object call(Exchange exchange) throws Exception {
		if (!exchange.request.operation.equals("updateMetadata")) {
			throw new Exception("unknown operation " + exchange.request.operation);
		}
		Element log = ReportService.parse(String.valueOf(exchange.arg(0)));
		if (!log.getTagName().equals("actionLog")) {
			throw new Exception("not an action log: " + log.getTagName());
		}
		Document doc = ReportService.newDocument();
		Element result = doc.createElement("result");
		Map<String, Element> namespaces = new HashMap<>();
		Map<String, Node> sources = new HashMap<>();
		Map<String, Node> namespaceSources = new HashMap<>();
		Map<String, Element> packages = new HashMap<>();
		synchronized (store) {
			for (Element action : ContentStore.children(log)) {
				Map<String, String> params = new HashMap<>();
				for (Element param : ContentStore.children(action)) {
					params.put(param.getAttribute("name"), param.getTextContent().trim());
				}
				String name = action.getAttribute("name");
				exchange.target = name;
				switch (name) {
				case "createNewModel":
					Element folder = doc.createElement("folder");
					folder.setAttribute("name", param(params, "namespace"));
					folder.setAttribute("isNamespace", "1");
					namespaces.put(params.get("namespace"), folder);
					break;
				case "addDataSource":
					namespace(namespaces, param(params, "namespace"));
					Node source = store.dataSource(param(params, "dataSource"));
					if (source == null) {
						throw new Exception("unknown data source " + params.get("dataSource"));
					}
					sources.put(params.get("namespace"), source);
					break;
				case "createDbQuerySubjectForTable":
					Element into = namespace(namespaces, param(params, "namespace"));
					source = sources.get(param(params, "dataSourceNamespace"));
					if (source == null) {
						throw new Exception("no data source was added to namespace " + params.get("dataSourceNamespace"));
					}
					Node other = namespaceSources.putIfAbsent(params.get("namespace"), source);
					if (other != null && other != source) {
						throw new Exception("namespace " + params.get("namespace") + " would take tables of two data sources");
					}
					Element table = ContentStore.child(source.element, "table", param(params, "table"));
					if (table == null) {
						throw new Exception("unknown table " + params.get("table") + " in data source " + source.name);
					}
					Element subject = doc.createElement("querySubject");
					subject.setAttribute("name", table.getAttribute("name"));
					for (Element column : ContentStore.children(table)) {
						if (column.getTagName().equals("column")) {
							Element item = doc.createElement("queryItem");
							item.setAttribute("name", column.getAttribute("name"));
							item.setAttribute("column", table.getAttribute("name") + "." + column.getAttribute("name"));
							subject.appendChild(item);
						}
					}
					into.appendChild(subject);
					break;
				case "createPackage":
					Element included = namespace(namespaces, param(params, "includedNamespace"));
					source = namespaceSources.get(params.get("includedNamespace"));
					if (source == null) {
						throw new Exception("namespace " + params.get("includedNamespace") + " holds no table");
					}
					Element pkg = doc.createElement("package");
					pkg.setAttribute("name", param(params, "package"));
					pkg.setAttribute("dataSource", source.name);
					Element model = doc.createElement("model");
					model.appendChild(included.cloneNode(true));
					pkg.appendChild(model);
					packages.put(params.get("package"), pkg);
					break;
				case "publishPackage":
					exchange.target = param(params, "folder");
					pkg = packages.get(param(params, "package"));
					if (pkg == null) {
						throw new Exception("package " + params.get("package") + " was not created");
					}
					Node parent = store.find(param(params, "folder"), exchange.caller);
					if (parent == null || !(parent.type.equals("folder") || parent.type.equals("content"))) {
						throw new Exception("no folder at " + params.get("folder"));
					}
					parent.children.remove(ContentStore.child(parent, "package", params.get("package")));
					Node node = new Node("package", params.get("package"), parent, pkg);
					Element published = doc.createElement("published");
					published.setAttribute("searchPath", node.searchPath());
					result.appendChild(published);
					exchange.target = node.searchPath();
					break;
				// The metadata service in this stub knows only these five action names, and any
				// other action anywhere in the log fails the whole call. The real server's
				// updateMetadata carries out many more action types from a Framework Manager
				// action log.
				default:
					throw new Exception("unknown action " + name);
				}
			}
		}
		exchange.outcome = result.getChildNodes().getLength() + " packages published";
		return new XmlEncodedXML(ReportService.serialize(result));
	}

	private static String param(Map<String, String> params, String name) throws Exception {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new Exception("action parameter " + name + " is missing");
		}
		return value;
	}

	private static Element namespace(Map<String, Element> namespaces, String name) throws Exception {
		Element folder = namespaces.get(name);
		if (folder == null) {
			throw new Exception("unknown model namespace " + name);
		}
		return folder;
	}
}
