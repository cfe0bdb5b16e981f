/*
 * Marks the dialog as not accepted and then hides it, so a later check of accepted reports a
 * cancel.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
	final DatasetDialog dialog;

	CancelListener(DatasetDialog d) {
		this.dialog = d;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.accepted = false;
		dialog.setVisible(false);
	}
}
