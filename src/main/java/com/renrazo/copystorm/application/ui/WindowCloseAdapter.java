/*
 * Window listener that, when the window is closing, saves the session history for the main frame,
 * shuts the owner down and exits the JVM, the same steps as the exit action.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
	final MainWindow owner;

	WindowCloseAdapter(MainWindow nowner) {
		this.owner = nowner;
	}

	public void windowClosing(WindowEvent e) {
		SessionHistory.getInstance().save(owner.frame);
		owner.shutdown();
		System.exit(0);
	}
}
