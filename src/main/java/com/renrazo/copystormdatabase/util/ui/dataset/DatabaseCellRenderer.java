/*
 * Renders each combo entry as its text plus an icon. The main-database label, matched ignoring
 * case, gets the database icon; every other entry gets the snapshot icon.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class DatabaseCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	
	final DatabaseChooser owner;

	public DatabaseCellRenderer(DatabaseChooser owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Called first so the text, colours and focus state are set before the icon is replaced;
		// value must be a non-null String.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(((String)value).equalsIgnoreCase(DatabaseChooser.DATABASE_LABEL))
			setIcon(DatabaseChooser.databaseIcon);
		else
			setIcon(DatabaseChooser.snapshotIcon);
		return this;
	}
}
