/*
 * Copies the check box's current selected state into the owning search panel's settings each time
 * the box fires an action.
 */
package com.renrazo.copystormdatabase.util.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class SearchCheckListener implements ActionListener {
	final SearchPanel owner;
	final JCheckBox checkBox;

	SearchCheckListener(SearchPanel owner, JCheckBox cb) {
		this.owner = owner;
		this.checkBox = cb;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.settings.setSearchDatabase( checkBox.isSelected() );
	}
}
