package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.DocumentChangeAdapter;

class SecurityTokenDocumentListener extends DocumentChangeAdapter
{
	final SalesforceCredentials owner;
	SecurityTokenDocumentListener(SalesforceCredentials owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void documentChanged() 
	{
		// Set directly, as the setter would write back into the field during the notification.
		owner.securityToken = owner.securityTokenField.getText();
		owner.fireCredentialsComplete(owner.isComplete());
	}
}
