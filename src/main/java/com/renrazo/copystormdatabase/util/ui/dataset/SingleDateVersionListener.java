package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the version strategy chosen in the single date version box. A dataset must be attached.
 */
class SingleDateVersionListener implements ActionListener {
	final SnapshotOptionsPanel owner;

	SingleDateVersionListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.getDataset().getOptions().setVersionStrategy(owner.parseVersionStrategy((String) owner.singleDateVersionBox.getSelectedItem()));
	}
}
