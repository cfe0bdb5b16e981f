/*
 * Fills the owner's queriesByType map while SAX parses the configuration. A Database element
 * starts a new UserRoleQueries under its type, and inside it a FindUsers, FindRoles or
 * FindUserRoles element points current at the matching text holder, so characters appends text to
 * it until that element ends.
 */
package com.zalroro.sfdc.connect;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads DatabaseUserRoleTool.xml into the tool: each Database element, named by its type
 * attribute (a DatabaseType name), holds the FindUsers, FindRoles and FindUserRoles SQL.
 */
class ConfigCallback extends DefaultHandler {
	final UserRoleTool owner;
	private UserRoleQueries queries;
	private TextHandler current;

	ConfigCallback(UserRoleTool owner) {
		this.owner = owner;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("Database".equals(qName)) {
			queries = new UserRoleQueries(ConnectionSupport.getInstance());
			// valueOf throws on a type that names no constant, and a repeated type replaces the
			// earlier entry.
			owner.queriesByType.put(DatabaseType.valueOf(attributes.getValue("type")), queries);
		} else if (null != queries) {
			switch (qName) {
				case "FindUsers":
					current = queries.findUsers;
					break;
				case "FindRoles":
					current = queries.findRoles;
					break;
				case "FindUserRoles":
					current = queries.findUserRoles;
					break;
				default:
					current = null;
			}
			if (null != current) {
				current.inText = true;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (null != current && current.inText) {
			// SAX may split one element's text over several calls, so each chunk is appended.
			current.appendText(Arrays.copyOfRange(ch, start, start + length));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Ending a query element only clears current, so queries stays set until the Database
		// element itself ends.
		if (null != current) {
			current.inText = false;
			current = null;
		} else if ("Database".equals(qName)) {
			queries = null;
		}
	}
}
