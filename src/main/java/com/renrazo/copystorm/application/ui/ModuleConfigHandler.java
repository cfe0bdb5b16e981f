/*
 * Reads module entries from an XML configuration and adds one connector to the owner window for
 * each entry. Elements whose name starts with the application prefix name a connector for
 * ConnectorFactory to build. A licenseServer element sets the owner's license server URL.
 */
package com.renrazo.copystorm.application.ui;

import org.xml.sax.Attributes;

import com.zalroro.sfdc.connect.Connector;
import com.zalroro.sfdc.connect.ConnectorFactory;
import com.zalroro.util.Environment;
import com.zalroro.util.XmlAttributeReader;

class ModuleConfigHandler extends XmlAttributeReader {
	/**
	 * Matched with startsWith, so any element name beginning with this text counts, such as
	 * CopyStormApplication.Backup.
	 */
	private String prefix = "CopyStormApplication.";
	/**
	 * One factory is shared by every element this handler reads.
	 */
	private ConnectorFactory connector = new ConnectorFactory();
	final MainWindow owner;

	ModuleConfigHandler(MainWindow nowner) {
		this.owner = nowner;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.startsWith(this.prefix)) {
			// An absent name attribute falls back to null, and that null is passed to the factory
			// unchanged.
			String name = getAttribute(attributes, "name", (String) null);
			boolean developerOnly = getBooleanAttribute(attributes, "developerOnly", Boolean.valueOf(false));
			// Developer-only entries are loaded only in developer mode; unknown names are skipped.
			if ((!developerOnly) || (Environment.getInstance().isDeveloperMode())) {
				try {
					// Exceptions from the factory are swallowed, so reading the rest of the
					// document continues.
					Connector module = this.connector.create(name);
					owner.connectors.add(module);
				} catch (Exception e) {
				}
			}
		}
		if (qName.equals("licenseServer")) {
			owner.licenseServerUrl = attributes.getValue("url");
		}
	}
}
