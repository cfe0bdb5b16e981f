/*
 * Opens a file chooser over the given panel; when the user approves, the chosen file's absolute
 * path is written into the owner's file field and then passed to setFilePath. Cancelling leaves
 * both unchanged.
 */
package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

class BrowseFileListener implements ActionListener
{
	final JPanel panel;
	final ScratchOrgCredentials owner;
	BrowseFileListener(ScratchOrgCredentials owner, JPanel panel)
	{
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		JFileChooser chooser = new JFileChooser();
		int returnValue = chooser.showOpenDialog(panel);
		if (returnValue == JFileChooser.APPROVE_OPTION) 
		{
			File file = chooser.getSelectedFile();
			owner.fileField.setText(file.getAbsolutePath());
			// The path is read back from the field, so the stored value matches what the field
			// shows.
			owner.setFilePath(owner.fileField.getText());
		}
	}
}
