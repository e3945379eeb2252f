/*
 * Builds small XML documents with DOM and serializes them, escapes text for XML, and normalizes
 * slash-separated paths. The three list-based builders each create an empty document through
 * buildDOM. Each adds one root or wrapper element with a count attribute and one child per list
 * entry, then serializes through w3cDocument2XML. All building and parsing share one static
 * DocumentBuilderFactory. Settings made by one call, including the entity and DTD features set
 * when parsing, stay in force for later calls.
 */
package com.obvezo.cognos.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CognosUtil {
	private static DocumentBuilderFactory factory = DocumentBuilderFactory
			.newInstance();

	/**
	 * Sets the three common options on the shared factory on every call before creating a builder,
	 * so these settings do not depend on which method ran earlier.
	 */
	public static Document buildDOM() throws ParserConfigurationException {
		factory.setNamespaceAware(true);
		factory.setIgnoringElementContentWhitespace(true);
		factory.setIgnoringComments(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();
		return document;
	}

	public static Document buildDOM(String xmlString)
			throws ParserConfigurationException, SAXException, IOException {
		factory.setNamespaceAware(true);
		factory.setIgnoringElementContentWhitespace(true);
		factory.setIgnoringComments(true);
		// Do not resolve external entities or DTDs from the parsed text
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		factory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(
				xmlString)));
		return document;
	}

	/**
	 * Serializes through an identity Transformer. A null document returns null, and any failure is
	 * logged and rethrown as a CognosException with PUB_CONVERT_DOM_TO_XML_FAIL.
	 */
	public static String docToString(Document doc) throws CognosException {
		try {
			if (doc == null) {
				return null;
			}
			DOMSource source = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.transform(source, result);
			return sw.toString();
		} catch (Exception ex) {
			CognosLogUtil.writeErrorLog(ex);
			throw new CognosException(ErrorCode.PUB_CONVERT_DOM_TO_XML_FAIL, ex.getMessage());
		}
	}

	/**
	 * Converts the W3C tree into a dom4j document and returns its asXML text; null input and
	 * failures are handled as in docToString.
	 */
	public static String w3cDocument2XML(Document doc) throws CognosException {
		try {
			if (doc == null) {
				return null;
			}
			DOMReader domReader = new DOMReader();
			org.dom4j.Document dom4jDoc = domReader.read(doc);
			String xml = dom4jDoc.asXML();
			return xml;
		} catch (Exception ex) {
			CognosLogUtil.writeErrorLog(ex);
			throw new CognosException(ErrorCode.PUB_CONVERT_DOM_TO_XML_FAIL, ex.getMessage());
		}
	}

	public static String getParametersXML(List<String> parameterNames,
			List<String> parameterStorages)
			throws ParserConfigurationException, CognosException {
		Document document = buildDOM();

		Element parametersEle = document.createElement("Parameters");
		parametersEle.setAttribute("count",
				String.valueOf(parameterNames.size()));

		// Storage attributes are written only when the storage list exists and matches the name
		// list in size; for names [a, b] and storages [s], no parameter gets a storage attribute.
		boolean withStorage = false;
		if ((parameterStorages != null)
				&& (parameterStorages.size() == parameterNames.size())) {
			withStorage = true;
		}
		for (int i = 0; i < parameterNames.size(); i++) {
			Element pEle = document.createElement("parameter");
			pEle.setAttribute("name", parameterNames.get(i));
			if (withStorage) {
				pEle.setAttribute("storage", parameterStorages.get(i));
			}
			parametersEle.appendChild(pEle);
		}
		document.appendChild(parametersEle);
		return w3cDocument2XML(document);
	}

	public static String getDataSourceXML(List<String> label)
			throws ParserConfigurationException, CognosException {
		Document document = buildDOM();

		Element dse = document.createElement("dataSources");

		dse.setAttribute("count", String.valueOf(label.size()));

		for (int i = 0; i < label.size(); i++) {
			Element de = document.createElement("dataSource");

			de.setAttribute("name", label.get(i));

			dse.appendChild(de);
		}

		document.appendChild(dse);

		return w3cDocument2XML(document);
	}

	/**
	 * Unlike getParametersXML, storages is required and must hold at least as many entries as
	 * names, since each field reads storages.get(i).
	 */
	public static String getDataModelXML(List<String> names,
			List<String> storages) throws ParserConfigurationException,
			CognosException {
		Document document = buildDOM();

		Element dme = document.createElement("DataModel");

		Element fse = document.createElement("Fields");

		fse.setAttribute("count", String.valueOf(names.size()));

		for (int i = 0; i < names.size(); i++) {
			Element fe = document.createElement("Field");

			fe.setAttribute("name", names.get(i));

			fe.setAttribute("storage", storages.get(i));

			fse.appendChild(fe);
		}

		dme.appendChild(fse);
		document.appendChild(dme);
		return w3cDocument2XML(document);
	}

	/**
	 * Appends str and a newline to the named file, printing the stack trace on I/O errors.
	 */
	public static void writelog(String str, String fileName) {
		try {
			String content = str + "\n";

			File file = new File(fileName);
			try (FileWriter fw = new FileWriter(file, true)) {

				fw.write(content);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The element name and attribute names pass through translate2XMLString, while attribute
	 * values are set unchanged. Values pair with names by index, so attValues must be at least as
	 * long as attNames.
	 */
	public static Element createElement(Document document, String eleName,
			String[] attNames, String[] attValues) {
		eleName = translate2XMLString(eleName);
		Element element = document.createElement(eleName);
		if ((attNames == null) || (attValues == null))
			return element;

		for (int i = 0; i < attNames.length; i++)
			element.setAttribute(translate2XMLString(attNames[i]), attValues[i]);
		return element;
	}

	/**
	 * Ampersands are replaced first so the entities added afterwards are not escaped again; in any
	 * other order "<" would end as &amp;lt;. Null and empty input are returned unchanged.
	 */
	public static String translate2XMLString(String input) {
		if ((input == null) || (input.length() == 0))
			return input;
		input = replaceSubstring(input, "&", "&amp;");

		input = replaceSubstring(input, "<", "&lt;");

		input = replaceSubstring(input, ">", "&gt;");

		input = replaceSubstring(input, "\"", "&quot;");

		input = replaceSubstring(input, "'", "&apos;");

		return input;
	}

	/**
	 * Copies each stretch of text between matches into a scratch buffer the size of the input,
	 * then appends the replacement; input a&b with sub & and rep &amp; gives a&amp;b.
	 */
	public static String replaceSubstring(String input, String sub, String rep) {
		int end = 0;
		int i = 0;
		int iLen = input.length();
		int jLen = sub.length();
		StringBuffer output = new StringBuffer(iLen);
		char[] buf = new char[iLen];
		while ((end = input.indexOf(sub, i)) >= 0) {
			input.getChars(i, end, buf, 0);
			output.append(buf, 0, end - i).append(rep);
			i = end + jLen;
		}
		input.getChars(i, iLen, buf, 0);
		output.append(buf, 0, iLen - i);
		return output.toString();
	}

	/**
	 * Prepends a slash and collapses every run of slashes into one, so a//b/ becomes /a/b/.
	 */
	public static String getRegularPath(String path) {
		String regPath = "/" + path;

		Pattern p = Pattern.compile("/+");
		Matcher m = p.matcher(regPath);
		regPath = m.replaceAll("/");
		return regPath;
	}

	/**
	 * The regularized path always begins with a slash, which is dropped before splitting. So a//b/
	 * gives [a, b], because split drops trailing empty parts, and an empty string gives one empty
	 * element.
	 */
	public static String[] getPathFromPathString(String pathstr) {
		String str = getRegularPath(pathstr);
		if (str.substring(0, 1).equals("/")) {
			str = str.substring(1);
		}
		return str.split("/");
	}
}
