/*
 * Caches table descriptions for a session in batches on a background task, showing the range in
 * progress in a status label. runTask walks the names in groups of 50 and posts each status update
 * to the Swing event thread. A failed batch is logged and the loop moves on to the next one.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.swing.BackgroundTaskDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableCacheDialog extends BackgroundTaskDialog {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(TableCacheDialog.class);
	/**
	 * The label starts with forty M characters, which sets its initial preferred width before any
	 * status is shown.
	 */
	final JLabel statusLabel = new JLabel(StringUtils.repeat("M", 40));
	private PartnerSession client;
	private List<String> tableNames;
	
	public TableCacheDialog(Component parent, PartnerSession client, Collection<String> tableNames) {
		super(parent, "Caching Salesforce Table Definitions", (Component) null, false);
		setStatusComponent(statusLabel);
		this.client = client;
        // ListUtils.partition needs a List, so the collection is copied into one.
        this.tableNames = new ArrayList<String>(tableNames);
	}

	public TableCacheDialog(Component parent, PartnerSession client) {
		this(parent, client, client.getTableNames());
	}
	
	private void showStatus(String text) {
		SwingUtilities.invokeLater(new StatusUpdate(this, text));
	}
	
	
	@Override
	protected void runTask() {
		int batchSize = 50;
		int tableIndex = 1;
		for (List<String> partition : ListUtils.partition(tableNames, batchSize)) {
			// tableIndex is one-based: with 120 names the messages read 1 thru 50, 51 thru 100,
			// then 101 thru 120 of 120.
			showStatus("Caching " + tableIndex + " thru " + (partition.size()+tableIndex-1) + " of " + tableNames.size() + " Salesforce table descriptors");
			try {
				client.cacheTableDescriptions(partition);
			} catch (Exception e) {
				log.error("Failed to cache a batch of Salesforce tables", e);
			}
			tableIndex += partition.size();
		}
	}
}
