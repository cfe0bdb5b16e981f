package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.DocumentChangeAdapter;

class UsernameFieldListener extends DocumentChangeAdapter
{
	final ScratchOrgCredentials owner;
	UsernameFieldListener(ScratchOrgCredentials owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void documentChanged() 
	{
		// Outside scratch org mode the connection name follows the field
		if ( ! owner.isScratchOrgMode())
			owner.setConnectionName(owner.identityField.getText());

		// The username always follows the field
		owner.setUsername(owner.identityField.getText());

		// Completeness is recomputed after both setters run, so listeners see the new username.
		owner.fireCredentialsComplete(owner.isComplete());
	}
}
