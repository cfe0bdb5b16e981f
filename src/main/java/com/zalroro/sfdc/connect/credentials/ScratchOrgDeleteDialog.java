/*
 * Asks the user in a modal dialog what to do with a scratch org and returns the choice as an int.
 * showDialog builds the dialog through the private constructor, centres it on the owner and shows
 * it; because the dialog is modal, that call blocks until the dialog goes away. Each of the three
 * buttons has a listener that stores its code in result and calls closeDialog. The text comes from
 * the DeleteScratchOrg.html resource, and an ancestor listener inserts the org name once the pane
 * is shown.
 */
package com.zalroro.sfdc.connect.credentials;

import com.zalroro.swing.HtmlPane;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * User is presented with the option of removing the scratch org from the 
 * local application, deleting it in its entirety, or cancelling.
 */
public class ScratchOrgDeleteDialog extends JDialog {

	private static final long serialVersionUID = 4678390345232112063L;
	JFrame owner;
	String scratchOrgName;
	
	/**
	 * -1 until a button is pressed; 0 delete from application and SF,
	 * 1 delete from application, 2 cancel.
	 */
	int result = -1;
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getScratchOrgName() {
		return scratchOrgName;
	}

	public void setScratchOrgName(String scratchOrgName) {
		this.scratchOrgName = scratchOrgName;
	}

	private ScratchOrgDeleteDialog(JFrame owner, String title, String scratchOrgName) {
		super(owner, title);
		// Being modal is what makes setVisible in showDialog wait until the dialog is closed
		// before the result is read.
		setModal(true);
		this.owner = owner;
		setScratchOrgName(scratchOrgName);
		setLayout(new GridBagLayout());
		JPanel buttonsPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton deleteAllButton = new JButton("Delete From Application and SF");
		JButton deleteLocalButton = new JButton("Delete From Application");
		JButton cancelButton = new JButton("Cancel");
		deleteAllButton.addActionListener(new DeleteAllActionListener(this));
		deleteLocalButton.addActionListener(new DeleteLocalActionListener(this));
		cancelButton.addActionListener(new CancelActionListener(this));
		buttonsPane.add(deleteAllButton);
		buttonsPane.add(deleteLocalButton);
		buttonsPane.add(cancelButton);
		HtmlPane textPane = new HtmlPane(getClass(), "DeleteScratchOrg.html");
		// The name is handed to the listener, which puts it into the text once the pane is added
		// to the dialog.
		textPane.addAncestorListener(new ScratchOrgNameAncestorListener(this, textPane, scratchOrgName));
		textPane.setBackground(Color.WHITE);
		// The text pane goes in grid row 0 and the buttons in row 1, both filling the width.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0, 0, 0, 5);
		add(textPane, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(0, 0, 0, 5);
		add(buttonsPane, c);
		// Sizes the dialog to its contents before showDialog positions it relative to the owner.
		pack();
	}
	
	final void closeDialog() {
		// owner may be null; the remove step is then skipped and the dialog is only disposed.
		if (null != owner) {
			owner.remove(this);
		}
		dispose();
	}
	
	public static int showDialog(JFrame owner, String title, String scratchOrgName) {
		ScratchOrgDeleteDialog dialog = new ScratchOrgDeleteDialog(owner, title, scratchOrgName);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		// Returns -1 when the dialog is closed without pressing a button, since result keeps its
		// initial value.
		return dialog.getResult();
	}

}
