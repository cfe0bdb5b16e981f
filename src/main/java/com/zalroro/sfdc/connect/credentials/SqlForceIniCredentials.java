/*
 * Supplies Salesforce credentials by naming a profile in the shared IniConnectionStore, instead of
 * storing a user, password or token itself. Each getter looks the selected profile up on every
 * call and returns null when the name is unset or unknown to the store. Only the profile name is
 * persisted, as an XML attribute or the Properties key r. injectIntoUI builds a combo box of the
 * store's profile names, and ProfileSelectionListener writes the user's choice back into
 * selectedProfile.
 */
package com.zalroro.sfdc.connect.credentials;

import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

import com.zalroro.sfdc.connect.credentials.sqlforceini.IniConnection;
import com.zalroro.sfdc.connect.credentials.sqlforceini.IniConnectionStore;

public class SqlForceIniCredentials extends AbstractSalesforceUserPasswordCredentials {

	// XML attribute and properties key of the selected profile
	private static final String PROFILE_ATTR = "profile";
	private static final String PROFILE_PROP = "r";

	// SQLForce.ini file profiles registry
	private IniConnectionStore iniRegistry = IniConnectionStore.getInstance();

	// State variables
	String selectedProfile = null;
	
	// UI components
	JComboBox<String> profileCombo;

	@Override
	public String getUsername() {
		IniConnection connection = iniRegistry.getConnection(selectedProfile);
		if (null != connection) {
			return connection.getCredentials().getUsername();
		}
		return null;
	}

	@Override
	public String getPassword() {
		IniConnection connection = iniRegistry.getConnection(selectedProfile);
		if (null != connection) {
			return connection.getCredentials().getPassword();
		}
		return null;
	}

	@Override
	public String getSecurityToken() {
		IniConnection connection = iniRegistry.getConnection(selectedProfile);
		if (null != connection) {
			return connection.getCredentials().getSecurityToken();
		}
		return null;
	}

	@Override
	public void saveState(Element connections, boolean includePassword) {
		// Written whatever includePassword says, since only the profile name is stored here.
		saveXMLAttribute(connections, PROFILE_ATTR, selectedProfile);
	}

	@Override
	public void restoreState(Element connections) {
		String selectedProfile = loadXMLAttribute(connections, PROFILE_ATTR);
		// A saved name that the store no longer knows is reset to null, which makes isComplete
		// false.
		if (null != iniRegistry.getConnection(selectedProfile)) {
			this.selectedProfile = selectedProfile;
		} else {
			this.selectedProfile = null;
		}
	}

	@Override
	public int injectIntoUI(JPanel panel, int row) {
		profileCombo = new JComboBox<>(iniRegistry.getProfileNames().toArray(new String[0]));
		// Without a previous choice the first profile is selected and stored directly; the
		// listener is added only afterwards.
		if (null != selectedProfile) {
			profileCombo.setSelectedItem(selectedProfile);
		} else {
			profileCombo.setSelectedIndex(0);
			selectedProfile = profileCombo.getItemAt(0);
		}
		profileCombo.addItemListener(new ProfileSelectionListener(this));
		addRowToUI("Profile", "The SQLForce.ini User/Password/Token to use when connecting to Salesforce.", profileCombo, panel, row++);
		return super.injectIntoUI(panel, row);
	}

	@Override
	public String getFingerprint() {
		// Only the profile name counts, so switching between profiles changes the fingerprint.
		return null == selectedProfile ? "" : selectedProfile;
	}

	@Override
	public boolean isComplete() {
		return null != selectedProfile;
	}

	@Override
	public void clear() {
		// Once the combo exists, clearing falls back to the first profile rather than to null.
		if (null != profileCombo) {
			profileCombo.setSelectedIndex(0);
			selectedProfile = profileCombo.getItemAt(0);
		} else {
			selectedProfile = null;
		}
	}

	@Override
	public void saveState(Properties registry) {
		if (StringUtils.isNotBlank(selectedProfile)) {
			registry.put(PROFILE_PROP, selectedProfile);
		}
	}

	@Override
	public void restoreState(Properties registry) {
		// A missing key leaves the selection null.
		selectedProfile = registry.getProperty(PROFILE_PROP, null);			
	}

	@Override
	public boolean isAvailable() {
		// True when the store lists at least one profile name.
		return 0 != iniRegistry.getProfileNames().size();
	}

	@Override
	public void setEnabledUI(boolean enabled) {
		if (null != profileCombo) {
			profileCombo.setEnabled(enabled);
		}
	}

}
