/*
 * Shows each archive policy from the data source as one check box per row. A box starts checked
 * when its policy id is among the ids passed to the constructor. The policies are read once, in
 * the constructor, so later changes to them need a new panel. Each check box gets a
 * SnapshotCheckListener bound to this panel, its box and its policy. Registered SelectionListeners
 * are told about changes through notifySelected and notifyDeselected.
 */
package com.renrazo.copystormdatabase.util.ui;

import com.zalroro.sfdc.copyforce.archive.ArchivePolicy;
import com.zalroro.sfdc.copyforce.archive.ArchiveServices;
import com.microsoft.sqlserver.jdbc.StringUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel that lets the user select snapshots with check boxes.
 */
public class SnapshotPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * A sorted set, so duplicate ids collapse and getSelectedIds returns them in ascending order.
	 */
	Set<Long> selectedIds = new TreeSet<Long>();
	private List<ArchivePolicy> snapshots;

	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	
	public SnapshotPanel(DataSource ds, Long... selected) {
		super(new GridBagLayout());
		
		// Filled before initLayout, because the check boxes read this set for their initial
		// checked state.
		selectedIds.addAll(Arrays.asList(selected));
		snapshots = new ArrayList<ArchivePolicy>(ArchiveServices.getInstance().forDataSource(ds).getAllPolicies());
		initLayout();
	}
	
	public void addSelectionListener(SelectionListener l) {
		listeners.add(l);
	}
	
	public void removeSelectionListener(SelectionListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Calls the listeners in registration order, passing each one the same id array.
	 */
	void notifySelected(Long... selected) {
		for(SelectionListener l : listeners)
			l.onSelected(selected);
	}
	
	void notifyDeselected(Long... deselected) {
		for(SelectionListener l : listeners)
			l.onDeselected(deselected);
	}
	
	/**
	 * Returns a new array on each call, so a caller's changes to it do not reach the set.
	 */
	public Long[] getSelectedIds() {
		return selectedIds.toArray(new Long[0]);
	}
	
	private String describeSnapshot(ArchivePolicy a) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><b>Description:</b> ");
		// An empty description shows as None; the text sits inside pre tags so its line breaks
		// survive in the HTML tooltip.
		sb.append("<pre>").append(StringUtils.isEmpty(a.getDescription()) ? "None" : a.getDescription());
		sb.append("</pre>");
		sb.append("<b>Active:</b> ").append(a.isActive());
		sb.append("</html>");
		return sb.toString();
	}
	
	private JPanel buildSnapshotPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = null;
		
		int y=0;
		for(final ArchivePolicy a : snapshots) {
			int x=0;
			
			final String desc = describeSnapshot(a);
			
			final JCheckBox cb = new JCheckBox(a.getName());
			cb.setSelected(selectedIds.contains(a.getId()));
			cb.addActionListener(new SnapshotCheckListener(this, cb, a));
			cb.setToolTipText(desc);
		
			c = new GridBagConstraints();
			// Every box goes in column 0, and y grows by one per policy, so the boxes stack in
			// list order.
			c.gridx = x++;
			c.gridy = y;
			c.anchor = GridBagConstraints.LINE_START;
			panel.add(cb, c);
	
			y++;
		}
		
		return panel;
	}
	
	private void initLayout() {
		GridBagConstraints c = null;
		
		int y=0;
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y++;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(buildSnapshotPanel(), c);
	}
}
