/*
 * Has the same effect as DateModeListener: each action on its combo box recomputes the date mode
 * and which panels are visible.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportModeListener implements ActionListener {
	final SnapshotOptionsPanel owner;

	ExportModeListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.updateVisiblePanels();
	}
}
