/*
 * Responds to combo box selections by loading the chosen snapshot later, on the event thread.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

class SelectionChangeListener implements ItemListener {
	final DatabaseChooser owner;

	SelectionChangeListener(DatabaseChooser owner) {
		this.owner = owner;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		// A selection change also fires a DESELECTED event for the old item; ignoring it keeps the
		// count to one load per change.
		if (event.getStateChange() != ItemEvent.SELECTED)
			return;
		final String selectedName = (String) owner.comboBox.getSelectedItem();
		// invokeLater runs the lookup only after the current event handling has finished.
		SwingUtilities.invokeLater(new SnapshotLoader(this, selectedName));
	}
}
