/*
 * Copies the profile combo's current selection into SqlForceIniCredentials.selectedProfile on each
 * item event, which the getters and saveState then use.
 */
package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ProfileSelectionListener implements ItemListener {
	final SqlForceIniCredentials credentials;
	ProfileSelectionListener(SqlForceIniCredentials credentials) {
		this.credentials = credentials;
	}
	@Override
	public void itemStateChanged(ItemEvent event) {
		credentials.selectedProfile = (String) credentials.profileCombo.getSelectedItem();
	}
}
