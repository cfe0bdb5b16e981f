package com.renrazo.copystormdatabase.util.ui.dataset;

import com.renrazo.copystormdatabase.util.dataset.DatasetOptions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * Opens the dataset dialog on the panel's dataset. A cancelled dialog leaves the dates as they
 * were. A dataset must be attached.
 */
class EditButtonListener implements ActionListener {
	final SnapshotOptionsPanel owner;

	EditButtonListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final DatasetOptions options = owner.getDataset().getOptions();
		final Date start = options.getStartDate();
		final Date end = options.getEndDate();

		final DatasetDialog dialog = new DatasetDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()), owner);
		dialog.setVisible(true);
		dialog.dispose();

		if (!dialog.accepted) {
			options.setStartDate(start);
			options.setEndDate(end);
		}
		// The panel's pickers show the dataset's dates again.
		owner.updateVisiblePanels();
	}
}
