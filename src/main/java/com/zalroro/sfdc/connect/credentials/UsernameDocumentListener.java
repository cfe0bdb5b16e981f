package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.DocumentChangeAdapter;

class UsernameDocumentListener extends DocumentChangeAdapter
{
	final SalesforceCredentials owner;
	UsernameDocumentListener(SalesforceCredentials owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void documentChanged() 
	{
		// Set directly, as the setter would write back into the field during the notification.
		owner.username = owner.usernameField.getText();
		owner.fireCredentialsComplete(owner.isComplete());
	}
}
