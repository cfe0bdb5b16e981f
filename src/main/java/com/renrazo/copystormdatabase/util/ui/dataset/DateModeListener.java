/*
 * Re-syncs the options panel's date mode and visible inputs whenever the export-mode combo box
 * fires an action.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DateModeListener implements ActionListener {
	final SnapshotOptionsPanel owner;

	DateModeListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.updateVisiblePanels();
	}
}
