/*
 * SAX handler that copies settings from a configuration XML document into the owner window as
 * elements are read. A backgroundColor element sets the window's background colour from its red,
 * green and blue attributes, and a licenseServer element sets the license server URL from its url
 * attribute.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.Color;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ConfigSaxHandler extends DefaultHandler {
	final MainWindow owner;

	ConfigSaxHandler(MainWindow nowner) {
		this.owner = nowner;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("backgroundColor")) {
			// A missing or non-numeric component makes Integer.parseInt throw
			// NumberFormatException, and Color rejects values outside 0 to 255.
			int red = Integer.parseInt(attributes.getValue("red"));
			int green = Integer.parseInt(attributes.getValue("green"));
			int blue = Integer.parseInt(attributes.getValue("blue"));

			owner.backgroundColor = new Color(red, green, blue);
		}
		if (qName.equals("licenseServer")) {
			owner.licenseServerUrl = attributes.getValue("url");
		}
	}
}
