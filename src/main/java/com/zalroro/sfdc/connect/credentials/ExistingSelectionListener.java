package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the scenario where an existing credential identity is selected from a combo box.
 * 
 */
class ExistingSelectionListener implements ActionListener 
{
	final ScratchOrgCredentials owner;

	ExistingSelectionListener(ScratchOrgCredentials owner) 
	{
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) 
	{	
		// Copy the identity value from the selected entry in the dropdown/combo control 
		if(e.getActionCommand().equals("comboBoxChanged") && owner.identityField != null) 
		{
			if ( owner.isScratchOrgMode())
			{
				ExistingCredentialItem existingCred = (ExistingCredentialItem) owner.existingCredentialsComboBox.getSelectedItem();
				// Null when the combo box has no selection. The identity is then cleared and no
				// check runs.
				if (null != existingCred)
				{
					owner.identityField.setText(existingCred.getDisplayName());
					
					// Run an existence check for the selected item
					owner.scratchOrgTask.setSelectedItem(existingCred);
					// The shared task is reconfigured before each run: selected item, EXIST
					// operation, labels, and empty output.
					owner.scratchOrgTask.setOperation(Operation.EXIST);
					owner.scratchOrgTask.setTitle("Existence Check ");
					owner.scratchOrgTask.setStatus("Existence Check ");
					owner.scratchOrgTask.setOutput("");
					owner.scratchOrgTask.setMode(17);
					owner.scratchOrgTask.execute();
				}
				else
					owner.identityField.setText("");
			}
		}
		
	}
}
