package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.DocumentChangeAdapter;

class KeepassEntryFieldListener extends DocumentChangeAdapter
{
	final KeepassUserPasswordCredentials owner;
	KeepassEntryFieldListener(KeepassUserPasswordCredentials owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void documentChanged() 
	{
		// Set directly, as the setter would write back into the field during the notification.
		owner.keepassEntry = owner.entryField.getText();
		owner.fireCredentialsComplete(owner.isComplete());
	}
}
