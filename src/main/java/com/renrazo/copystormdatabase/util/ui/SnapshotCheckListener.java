package com.renrazo.copystormdatabase.util.ui;

import com.zalroro.sfdc.copyforce.archive.ArchivePolicy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Adds or removes the policy's id in the owner's selection on every click, so the selection stays
 * equal to the check boxes, and tells the owner's listeners.
 */
class SnapshotCheckListener implements ActionListener {
	final SnapshotPanel owner;
	final JCheckBox checkBox;
	final ArchivePolicy policy;

	SnapshotCheckListener(SnapshotPanel owner, JCheckBox cb, ArchivePolicy policy) {
		this.owner = owner;
		this.checkBox = cb;
		this.policy = policy;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (checkBox.isSelected()) {
			owner.selectedIds.add(policy.getId());
			owner.notifySelected(policy.getId());
		} else {
			owner.selectedIds.remove(policy.getId());
			owner.notifyDeselected(policy.getId());
		}
	}
}
