package com.obvezo.cognos.servicewrapper;

import com.obvezo.cognos.common.CognosUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the modelling actions that build and publish a package, one action per call, in call
 * order, with their inputs. The action log has this form:
 * <pre>
 * &lt;actionLog type="mdProvider"&gt;
 *   &lt;action name="createNewModel"&gt;&lt;param name="language"&gt;en&lt;/param&gt;&lt;param name="namespace"&gt;NS&lt;/param&gt;&lt;/action&gt;
 *   &lt;action name="addDataSource"&gt; namespace, dataSource &lt;/action&gt;
 *   &lt;action name="createDbQuerySubjectForTable"&gt; namespace, dataSourceNamespace, table, language &lt;/action&gt;
 *   &lt;action name="createPackage"&gt; namespace, includedNamespace, package, language &lt;/action&gt;
 *   &lt;action name="publishPackage"&gt; package, folder (search path) &lt;/action&gt;
 * &lt;/actionLog&gt;
 * </pre>
 * The metadata service's updateMetadata carries out the mdProvider form; the script-player form
 * is the same list under &lt;actionLog type="scriptPlayer" language="..."&gt;.
 */
public class ActionLogBuilder {
	private final List<String> actions = new ArrayList<String>();

	public static ActionLogBuilder createNewModelActionLog(String language, String namespace) {
		ActionLogBuilder builder = new ActionLogBuilder();
		builder.addAction("createNewModel", "language", language, "namespace", namespace);
		return builder;
	}

	public void addDataSource(String namespace, String dataSourceName) {
		addAction("addDataSource", "namespace", namespace, "dataSource", dataSourceName);
	}

	public void createDbQuerySubjectForTable(String namespace, String dataSourceNamespace, String tableName, String language) {
		addAction("createDbQuerySubjectForTable", "namespace", namespace, "dataSourceNamespace", dataSourceNamespace,
				"table", tableName, "language", language);
	}

	public void createPackage(String namespace, String includedNamespace, String packageName, String language) {
		addAction("createPackage", "namespace", namespace, "includedNamespace", includedNamespace, "package", packageName,
				"language", language);
	}

	public void publishPackage(String packageName, String folderSearchPath) {
		addAction("publishPackage", "package", packageName, "folder", folderSearchPath);
	}

	public String getMDProviderActionLogXML() {
		return "<actionLog type=\"mdProvider\">" + String.join("", actions) + "</actionLog>";
	}

	public String getScriptPlayerActionLogXML(String language) {
		return "<actionLog type=\"scriptPlayer\" language=\"" + CognosUtil.translate2XMLString(language) + "\">"
				+ String.join("", actions) + "</actionLog>";
	}

	/** Records an action with its (name, value) inputs. */
	private void addAction(String name, String... params) {
		StringBuilder action = new StringBuilder("<action name=\"").append(name).append("\">");
		for (int i = 0; i < params.length; i += 2) {
			action.append("<param name=\"").append(params[i]).append("\">")
					.append(CognosUtil.translate2XMLString(params[i + 1])).append("</param>");
		}
		actions.add(action.append("</action>").toString());
	}
}
