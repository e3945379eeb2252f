// Stand-in (see README.md): part of the stand-in server for the BI server and of its transport.
package com.obvezo.standin;

import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.OrderEnum;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.obvezo.standin.ContentStore.Node;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * The stand-in server's content manager (see README.md): logon, logoff and query.
 */
class ContentManagerService implements Exchange.Service {
	private final ContentStore store;
	private final Map<String, Node> sessions;

	ContentManagerService(ContentStore store, Map<String, Node> sessions) {
		this.store = store;
		this.sessions = sessions;
	}

	public Object call(Exchange exchange) throws Exception {
		switch (exchange.request.operation) {
		case "logon":
			Element credential = ReportService.parse(exchange.arg(0).toString());
			String namespace = text(credential, "namespace");
			String user = text(credential, "username");
			exchange.target = namespace + ":" + user;
			Node account = store.account(namespace, user, text(credential, "password"));
			if (account == null) {
				throw new Exception("logon refused for " + exchange.target);
			}
			exchange.passport = UUID.randomUUID().toString();
			exchange.caller = account;
			sessions.put(exchange.passport, account);
			return null;
		case "logoff":
			exchange.target = exchange.caller.searchPath();
			if (exchange.passport != null) {
				sessions.remove(exchange.passport);
			}
			exchange.passport = null;
			return null;
		case "query":
			String searchPath = exchange.arg(0).toString();
			exchange.target = searchPath;
			List<Node> found = store.query(searchPath, exchange.caller);
			// Only a defaultName sort changes the order, and the last such sort wins; sorts on any
			// other property leave the store's order as it is.
			for (Sort sort : (Sort[]) exchange.arg(2)) {
				if (sort.getPropName() == PropEnum.defaultName) {
					Comparator<Node> byName = Comparator.comparing(node -> node.name);
					found.sort(sort.getOrder() == OrderEnum.descending ? byName.reversed() : byName);
				}
			}
			BaseClass[] objects = new BaseClass[found.size()];
			for (int i = 0; i < objects.length; i++) {
				objects[i] = ContentStore.toBaseClass(found.get(i));
			}
			exchange.outcome = objects.length + " objects";
			return objects;
		default:
			throw new Exception("unknown operation " + exchange.request.operation);
		}
	}

	/**
	 * A missing credential tag reads as an empty string, not null, so the account lookup then gets
	 * blanks.
	 */
	private static String text(Element parent, String tag) {
		Element child = ContentStore.child(parent, tag);
		return child == null ? "" : child.getTextContent();
	}
}
