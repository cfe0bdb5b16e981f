/*
 * Stacks the Salesforce settings above the database settings, and turns both into one XML session
 * document and back. save builds a <session> root with a <salesforce> child and a <database>
 * child. Each settings part writes its own state into its child, and the tree is then written out
 * as an indented string. restore parses such a string, rejects any other root element and hands
 * each child to its part. clear empties both parts.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.BorderLayout;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The Main panel: the Salesforce login and the database of a session. A session is this panel's
 * settings as one XML document, each part saved and restored by its own classes.
 */
class ConnectionSettingsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	final SalesforceSettings salesforce;
	final DatabaseSettings database;

	ConnectionSettingsPanel(SalesforceSettings nsalesforce, DatabaseSettings ndatabase) {
		this.salesforce = nsalesforce;
		this.database = ndatabase;
		setLayout(new BorderLayout());
		// Transparent, so the window's background colour shows through.
		salesforce.setOpaque(false);
		database.setOpaque(false);
		add(salesforce, BorderLayout.NORTH);
		add(database, BorderLayout.CENTER);
	}

	SalesforceSettings getLogin() {
		return salesforce;
	}

	String save() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("session");
		document.appendChild(root);
		Element element = document.createElement("salesforce");
		salesforce.saveState(element);
		root.appendChild(element);
		element = document.createElement("database");
		database.saveState(document, element);
		root.appendChild(element);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toString();
	}

	/**
	 * A part missing from the document is cleared.
	 */
	void restore(String data) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(data))).getDocumentElement();
		// A wrong root element throws before either part is touched, so a rejected document leaves
		// the current settings as they were.
		if (!"session".equals(root.getTagName())) {
			throw new IllegalArgumentException("Not a session: <" + root.getTagName() + ">");
		}
		// getElementsByTagName searches all descendants and only the first match is used; item(0)
		// returns null when there is none, which sends the part to clear.
		Element element = (Element) root.getElementsByTagName("salesforce").item(0);
		if (null == element) {
			salesforce.clear();
		} else {
			salesforce.restoreState(element);
		}
		element = (Element) root.getElementsByTagName("database").item(0);
		if (null == element) {
			database.clear();
		} else {
			database.restoreState(element);
		}
	}

	void clear() {
		salesforce.clear();
		database.clear();
	}
}
