/*
 * Menu action that opens a new about dialog over the owner window's frame on each use; its label
 * and tooltip both carry the application name.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AboutAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	final MainWindow owner;

	AboutAction(MainWindow nowner) {
		super("About " + AppInfo.getName());
		this.owner = nowner;
		putValue("MnemonicKey", Integer.valueOf(88));
		putValue("ShortDescription", "Help About " + AppInfo.getName());
	}

	public void actionPerformed(ActionEvent evt) {
		AboutDialog dialog = new AboutDialog(owner.frame);
		dialog.setVisible(true);
	}
}
