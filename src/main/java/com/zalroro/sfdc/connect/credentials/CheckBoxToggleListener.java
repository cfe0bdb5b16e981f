/*
 * On each click, passes the scratch org checkbox's state to the owner.
 */
package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the checkbox state on to the credentials
 */
class CheckBoxToggleListener implements ActionListener 
{
	final ScratchOrgCredentials owner;

	CheckBoxToggleListener(ScratchOrgCredentials owner) 
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Reads the owner's package-visible checkbox, so the checkbox must exist before any click.
		owner.setScratchOrgChecked(owner.scratchOrgCheckBox.isSelected());
	}

}
