/*
 * On each change to the owner's file field, copies the field's text into the owner's file path.
 */
package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.DocumentChangeAdapter;

class TokenFieldListener extends DocumentChangeAdapter
{
	final ScratchOrgCredentials owner;
	TokenFieldListener(ScratchOrgCredentials owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void documentChanged() 
	{
		owner.setFilePath(owner.fileField.getText());
	}
}
