/*
 * Builds a search-scope panel with two titled sections stacked vertically. The first holds a check
 * box for searching the main database, and the second holds a snapshot check-box list. Both
 * sections write directly into the shared SearchSettings object through small listener classes
 * that read its package-private settings field. The settings therefore change with each click, and
 * no separate save step is needed. Each control takes its starting state from those settings when
 * the panel is built.
 */
package com.renrazo.copystormdatabase.util.ui;

import com.renrazo.copystormdatabase.util.SearchSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.sql.DataSource;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SearchPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private so that SearchCheckListener and SearchPanelListener can update it directly.
	 */
	SearchSettings settings = null;
	private DataSource dataSource = null;

	public SearchPanel(DataSource ds, SearchSettings s) {
		super(new GridBagLayout());
		dataSource = ds;
		settings = s;
		
		// Both fields must be assigned before this call, because the builders read settings and
		// dataSource.
		layoutPanels();
	}
	
	private JPanel buildDatabasePanel() {
		int y = 0;
		int x = 0;
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("CopyStorm"));
		
		final JTextArea desc = new JTextArea( "Search in the main CopyStorm database." );
		desc.setOpaque(false);
		final GridBagConstraints c0 = new GridBagConstraints();
		c0.gridx = x;
		c0.gridy = y++;
		c0.anchor = GridBagConstraints.LINE_START;
		c0.weightx = 1.0;
		panel.add(desc, c0);
		
		final JCheckBox cb = new JCheckBox("CopyStorm");
		// Starts from the stored flag, and the listener added next keeps the two in step.
		cb.setSelected(settings.isSearchDatabase());
		cb.addActionListener(new SearchCheckListener(this, cb));
		final GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = x;
		c1.gridy = y++;
		c1.anchor = GridBagConstraints.LINE_START;
		c1.weightx = 1.0;
		panel.add(cb, c1);
		
		return panel;
	}
	
	private JPanel buildSnapshotPanel() {
		int y = 0;
		int x = 0;
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Snapshot"));
		
		final JTextArea desc = new JTextArea( "Search selected CopyStorm Snapshots." );
		desc.setOpaque(false);
		final GridBagConstraints c0 = new GridBagConstraints();
		c0.gridx = x;
		c0.gridy = y++;
		c0.anchor = GridBagConstraints.LINE_START;
		c0.weightx = 1.0;
		panel.add(desc, c0);
		
		final GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = x;
		c1.gridy = y++;
		c1.anchor = GridBagConstraints.LINE_START;
		c1.weightx = 1.0;
		// Preselects the snapshots whose ids are already in the settings; the listener registered
		// below adds or removes ids as selections are reported.
		final SnapshotPanel sp = new SnapshotPanel(dataSource, settings.getSnapshotIds().toArray(new Long[0]));
		panel.add(sp, c1);
		sp.addSelectionListener(new SearchPanelListener(this));
		
		return panel;
	}
	
	private void layoutPanels() {
		int y = 0;
		int x = 0;
		
		final GridBagConstraints c0 = new GridBagConstraints();
		c0.gridx = x;
		// Row 0 holds the database section and row 1 the snapshot section; horizontal fill
		// stretches both to the panel's width.
		c0.gridy = y++;
		c0.anchor = GridBagConstraints.LINE_START;
		c0.fill = GridBagConstraints.HORIZONTAL;
		c0.weightx = 1.0;
		add(buildDatabasePanel(), c0);
		
		final GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = x;
		c1.gridy = y++;
		c1.anchor = GridBagConstraints.LINE_START;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.weightx = 1.0;
		add(buildSnapshotPanel(), c1);
	}
}
