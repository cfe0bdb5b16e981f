/*
 * Saves BigQuery settings to a DOM element and restores them into a new connection whose listener
 * records each enabled state it is told. Restoring reports enabled, and clearing then reports
 * disabled and leaves the settings incomplete.
 */
package com.zalroro.sfdc.connect.bigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class BigQueryConnectionTest {

	@Test
	void savesAndRestoresSettingsAndTellsListenersTheEnabledState() throws Exception {
		BigQueryConnection saved = new BigQueryConnection();
		saved.getBigQuerySettings().setDataSetName("sales");
		saved.getBigQuerySettings().setCreateDataSet(false);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = doc.createElement("credentials");
		saved.saveState(doc, element, false);

		BigQueryConnection restored = new BigQueryConnection();
		List<Boolean> states = new ArrayList<Boolean>();
		restored.addListener(new BigQueryConnectionAdapter() {
			@Override
			public void statusChanged(BigQueryConnection connection, boolean enabled) {
				states.add(enabled);
			}
		});
		restored.restoreState(element);
		assertEquals("sales", restored.getTargetName());
		assertFalse(restored.getBigQuerySettings().isCreateDataSet());

		restored.clear();
		// true comes from restoreState and false from clear, in that order.
		assertEquals(List.of(true, false), states);
		assertFalse(restored.getSettings().isComplete());
	}
}
