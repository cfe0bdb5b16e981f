/*
 * Menu action that saves the session history for the main frame, shuts the owner window down, and
 * then ends the JVM with status zero.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExitAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final MainWindow owner;

	ExitAction(MainWindow nowner) {
		super("Exit");
		this.owner = nowner;
		putValue("MnemonicKey", Integer.valueOf(88));
		putValue("ShortDescription", "Exit " + AppInfo.getName());
	}

	public void actionPerformed(ActionEvent evt) {
		SessionHistory.getInstance().save(owner.frame);
		owner.shutdown();
		System.exit(0);
	}
}
