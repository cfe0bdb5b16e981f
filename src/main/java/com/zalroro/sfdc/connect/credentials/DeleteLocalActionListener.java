/*
 * Handles the button that deletes from the application only: it stores result 1 on the dialog and
 * closes it, so showDialog returns 1.
 */
package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteLocalActionListener implements ActionListener {
	final ScratchOrgDeleteDialog dialog;
	DeleteLocalActionListener(ScratchOrgDeleteDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.setResult(1);
		dialog.closeDialog();
	}
}
