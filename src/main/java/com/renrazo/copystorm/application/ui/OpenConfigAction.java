/*
 * Menu action that lets the user pick a saved session from the session store and loads it into the
 * owner window. It compares the login username and server URL before and after the load. A change
 * in either triggers a configuration reload. Load failures show an error dialog, and the window
 * state is refreshed after any load attempt.
 */
package com.renrazo.copystorm.application.ui;

import com.zalroro.swing.ErrorDialog;
import com.renrazo.platform.configuration.ui.ConfigurationDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.lang3.StringUtils;

class OpenConfigAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final MainWindow owner;

	OpenConfigAction(MainWindow nowner) {
		super("Open");
		this.owner = nowner;
		putValue("MnemonicKey", Integer.valueOf(80));
		putValue("ShortDescription", "Open a saved " + AppInfo.getName() + " session");
	}

	public void actionPerformed(ActionEvent ae) {
		try {
			ConfigurationDialog dialog = new ConfigurationDialog(owner.getDialogParent(), owner.getSession().getStore(),
					false, true);
			dialog.setVisible(true);
			// Cancelling returns at once, leaving the window untouched and skipping the final
			// refresh.
			if (dialog.isCancelled()) {
				return;
			}
			// Read before reset and load, so these values describe the session that was open.
			String previousUser = owner.connectionSettings.getLogin().getAccount().getUsername();
			String previousServer = owner.connectionSettings.getLogin().getServerUrl();

			String sessionName = dialog.getSessionName();
			// A blank name also returns before reset, so the open session stays loaded.
			if (StringUtils.isBlank(sessionName))
				return;
			owner.reset();
			owner.currentSession = null;
			owner.setSessionName(sessionName);
			owner.getSession().load();
			owner.frame.setTitle(owner.getBaseTitle() + " - " + sessionName);

			// Recorded only after a successful load, since an exception from load jumps to the
			// error dialog.
			owner.recordRecent(sessionName);

			// A different user or server requires the configuration to be reloaded
			String nextUser = owner.connectionSettings.getLogin().getAccount().getUsername();
			String nextServer = owner.connectionSettings.getLogin().getServerUrl();
			if ((!StringUtils.equalsIgnoreCase(nextUser, previousUser))
					|| (!StringUtils.equalsIgnoreCase(previousServer, nextServer)))
				owner.reloadConfiguration();
		} catch (Exception e) {
			new ErrorDialog(owner.getDialogParent(), "Error Loading Configuration", e).setVisible(true);
		}
		owner.refreshState();
	}
}
