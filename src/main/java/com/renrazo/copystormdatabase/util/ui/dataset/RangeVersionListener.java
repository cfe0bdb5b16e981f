package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the version strategy chosen in the range's version box. A dataset must be attached.
 */
class RangeVersionListener implements ActionListener {
	final SnapshotOptionsPanel owner;

	RangeVersionListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.getDataset().getOptions().setVersionStrategy(owner.parseVersionStrategy((String) owner.rangeVersionBox.getSelectedItem()));
	}
}
