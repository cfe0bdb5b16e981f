/*
 * Round-trips a SnowflakeConnection through a DOM element and checks the JDBC URL built from the
 * stored connection string. The saved element carries the type attribute Snowflake. A fresh
 * connection loaded from it returns the same string, is the database of its own settings, and a
 * copy keeps the string.
 */
package com.zalroro.sfdc.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.zalroro.sfdc.connect.snowflake.SnowflakeConnection;

class SnowflakeConnectionTest {

	@Test
	void savesAndLoadsTheConnectionAndBuildsItsUrl() throws Exception {
		SnowflakeConnection saved = new SnowflakeConnection();
		saved.getConnectionStringEditor().setValue("//acme.snowflakecomputing.com/SALES");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = doc.createElement("database");
		saved.saveToXml(doc, element, true);
		assertEquals("Snowflake", element.getAttribute(IJDBCConnectionModel.PROP_TYPE));

		SnowflakeConnection loaded = new SnowflakeConnection();
		loaded.loadFromXml(element);
		assertEquals("//acme.snowflakecomputing.com/SALES", loaded.getConnectionString());
		// The URL is the stored string with jdbc:snowflake: put in front.
		assertEquals("jdbc:snowflake://acme.snowflakecomputing.com/SALES", loaded.getJdbcUrl());
		assertSame(loaded, loaded.getSettings().getDatabase());
		assertEquals(loaded.getConnectionString(), ((BaseConnection) loaded.copy()).getConnectionString());
	}
}
