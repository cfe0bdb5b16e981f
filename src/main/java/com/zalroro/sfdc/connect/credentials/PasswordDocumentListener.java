package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.DocumentChangeAdapter;

class PasswordDocumentListener extends DocumentChangeAdapter
{
	final SalesforceCredentials owner;
	PasswordDocumentListener(SalesforceCredentials owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void documentChanged() 
	{
		// Set directly, as the setter would write back into the field during the notification.
		owner.password = new String(owner.passwordField.getPassword());
		owner.fireCredentialsComplete(owner.isComplete());
	}
}
