package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.HtmlPane;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * On activation, an ancestor listener locates the ${SCRATCH_ORG_NAME} macro in the instructions to the user
 * and overwrites it with the scratch org name.
 */
class ScratchOrgNameAncestorListener implements AncestorListener {
	final HtmlPane textPane;
	final String scratchOrgName;
	final ScratchOrgDeleteDialog dialog;
	ScratchOrgNameAncestorListener(ScratchOrgDeleteDialog dialog, HtmlPane textPane, String scratchOrgName) {
		this.dialog = dialog;
		this.textPane = textPane;
		this.scratchOrgName = scratchOrgName;
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		String text = textPane.getText().replace("${SCRATCH_ORG_NAME}", scratchOrgName);
		textPane.setText(text);
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
		// empty by contract
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
		// empty by contract
	}
}
