/*
 * Handles the button that deletes from the application and SF: it stores result 0 on the dialog
 * and closes it, so showDialog returns 0.
 */
package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteAllActionListener implements ActionListener {
	final ScratchOrgDeleteDialog dialog;
	DeleteAllActionListener(ScratchOrgDeleteDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.setResult(0);
		dialog.closeDialog();
	}
}
