/*
 * Hides the dialog without touching its accepted flag, unlike CancelListener, which clears the
 * flag first.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DismissListener implements ActionListener {
	final DatasetDialog dialog;

	DismissListener(DatasetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.setVisible(false);
	}

}
