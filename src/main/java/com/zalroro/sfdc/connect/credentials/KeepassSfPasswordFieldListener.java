package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.DocumentChangeAdapter;

class KeepassSfPasswordFieldListener extends DocumentChangeAdapter
{
	final KeepassSalesforceCredentials owner;
	KeepassSfPasswordFieldListener(KeepassSalesforceCredentials owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void documentChanged() 
	{
		// Set directly, as the setter would write back into the field during the notification.
		owner.keepassPassword = new String(owner.passwordField.getPassword());
		owner.fireCredentialsComplete(owner.isComplete());
	}
}
