/*
 * Accumulates character data in a buffer and hands it back trimmed; handleAttributes does nothing
 * here, and nothing here clears the buffer.
 */
package com.zalroro.sfdc.connect;

import org.xml.sax.Attributes;

class TextHandler {
	final ConnectionSupport source;
	private StringBuffer text;
	boolean inText = false;

	public TextHandler(ConnectionSupport connectionSupport) {
		super();
		this.source = connectionSupport;
		this.text = new StringBuffer();
	}

	void handleAttributes(Attributes attributes) {
	}

	final String getText() {
		return text.toString().trim();
	}

	void appendText(char[] chars) {
		text.append(chars);
	}

	private boolean isInText() {
		return inText;
	}


}
