/*
 * Handles the Cancel button of ScratchOrgDeleteDialog: it stores result 2 and closes the dialog,
 * so showDialog returns 2.
 */
package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
	final ScratchOrgDeleteDialog dialog;
	CancelActionListener(ScratchOrgDeleteDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.setResult(2);
		dialog.closeDialog();
	}
}
