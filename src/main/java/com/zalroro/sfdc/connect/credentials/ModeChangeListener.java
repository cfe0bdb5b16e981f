package com.zalroro.sfdc.connect.credentials;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * When the mode toggle changes, shows either the scratch org management 
 * components or the user name components of the panel. 
 */
class ModeChangeListener implements ActionListener
{
	final JPanel panel;
	final ScratchOrgCredentials owner;
	ModeChangeListener(ScratchOrgCredentials owner, JPanel panel) 
	{
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// The mode is stored first so that isScratchOrgMode below reflects the new toggle state.
		owner.setScratchOrgMode(owner.modeToggle.isSelected());
		
		if(owner.isScratchOrgMode())
		{
			// Only direct children are examined. Nested components show or hide through their
			// parent's visibility.
			for(Component c : panel.getComponents())
			{
				if(c instanceof JComponent)
				{
					JComponent jc = (JComponent)c;
					// Components without a ComponentType property keep their current visibility.
					String prop = (String)jc.getClientProperty("ComponentType");
					if("ScratchOrgMgmt".equals(prop))
						jc.setVisible(true);
					else if("UserNamePanel".equals(prop))
						jc.setVisible(false);
				}
			}
			// set the credential identifier to the selected existing credential.
			ExistingCredentialItem existingCred = (ExistingCredentialItem) owner.existingCredentialsComboBox.getSelectedItem();
			if (null != existingCred)
				owner.identityField.setText(existingCred.getDisplayName());
			else
				owner.identityField.setText("");
		}
		else
		{
			for(Component c : panel.getComponents())
			{
				if(c instanceof JComponent)
				{
					JComponent jc = (JComponent)c;
					String prop = (String)jc.getClientProperty("ComponentType");
					if("ScratchOrgMgmt".equals(prop))
						jc.setVisible(false);
					else if("UserNamePanel".equals(prop))
						jc.setVisible(true);
				}
			}
			// set the credential identifier to the connection name
			owner.identityField.setText(owner.getConnectionName());
		}
		
		// The checkbox is only visible in scratch org mode
		owner.scratchOrgCheckBox.setVisible(owner.isScratchOrgMode());
	}
}
