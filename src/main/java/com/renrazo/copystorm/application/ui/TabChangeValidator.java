/*
 * Change listener that guards the tabbed pane. Moving to any tab other than Main or License
 * Agreement runs a chain of checks, and the first failure selects index 0 and stops. Salesforce
 * checks run only when Salesforce is enabled: complete parameters, a live connection, then a
 * license. Database checks run only when the database is enabled: complete parameters, a database
 * license when Salesforce is also enabled, then a test connection.
 */
package com.renrazo.copystorm.application.ui;

import com.zalroro.swing.ErrorDialog;
import com.renrazo.copystorm.license.LicenseLogger;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sends the user back to the first tab until the Salesforce and database
 * connections are complete, reachable and licensed.
 */
class TabChangeValidator implements ChangeListener {
	final MainWindow owner;

	TabChangeValidator(MainWindow nowner) {
		this.owner = nowner;
	}

	public void stateChanged(ChangeEvent e) {
		String selected = owner.tabs.getTitleAt(owner.tabs.getSelectedIndex());
		if ((selected.equals("Main")) || (selected.equals("License Agreement"))) {
			return;
		}
		if (owner.isSalesforceEnabled()) {
			if (!owner.salesforceSettings.getConnectionParameters().isComplete()) {
				JOptionPane.showMessageDialog(owner.tabs, "Salesforce connection parameters are incomplete.");
				// Selecting index 0 fires this listener again, which returns at once when that tab
				// is titled Main or License Agreement.
				owner.tabs.setSelectedIndex(0);
				return;
			}
			boolean sfConnOk = false;
			try {
				// Success means connect(false) returned a non-null connection; an exception shows
				// an error dialog and leaves the flag false.
				sfConnOk = null != owner.getSalesforceConnection().connect(false);
			} catch (Exception ce) {
				new ErrorDialog(owner.frame, "Salesforce Connection Error", "Salesforce Connection Error",
						"Unable to connect to Salesforce using these credentials", ce).setVisible(true);
			}
			if (!sfConnOk) {
				owner.tabs.setSelectedIndex(0);
				return;
			}
			boolean licenseOk = true;
			try {
				// connect(false) is called again to get the connection handed to checkLicense; an
				// exception here counts as no license.
				licenseOk = owner.checkLicense(owner.getSalesforceConnection().connect(false), true);
			} catch (Exception e1) {
				LicenseLogger.getInstance().reportError("A license for " + AppInfo.getName() + " could not be found.", e1);
				licenseOk = false;
			}
			// Also reached after the catch above, so a thrown check reports both the caught
			// exception and this message.
			if (!licenseOk) {
				String message = "A license for " + AppInfo.getName() + " could not be found.";
				LicenseLogger.getInstance().reportError(message, new Exception(message));

				owner.tabs.setSelectedIndex(0);
				return;
			}
		}

		if (owner.isDatabaseEnabled()) {
			if (!owner.databaseSettings.getDatabaseParameters().isComplete()) {
				JOptionPane.showMessageDialog(owner.tabs, "Database connection parameters are incomplete.");
				owner.tabs.setSelectedIndex(0);
				return;
			}
			// Starts true, so without Salesforce no database license check runs and control goes
			// straight to the connection test.
			boolean licenseOk = true;
			if (owner.isSalesforceEnabled()) {
				try {
					licenseOk = owner.checkDatabaseLicense(owner.getSalesforceConnection().connect(false),
							owner.getDatabaseInfo().getDatabaseType());
				} catch (Exception e1) {
					LicenseLogger.getInstance().reportError("A license to connect to "
							+ owner.getDatabaseInfo().getDatabaseType() + " could not be found.", e1);
					licenseOk = false;
				}
			}
			if (!licenseOk) {
				String message = "No Database Entitlement For " + owner.getDatabaseInfo().getDatabaseType();
				LicenseLogger.getInstance().reportError(message, new Exception(message));

				owner.tabs.setSelectedIndex(0);
				return;
			}
			boolean dbConnOk = false;
			try {
				// The boolean from testConnection decides; an exception shows an error dialog and
				// leaves the flag false.
				dbConnOk = owner.databaseSettings.testConnection();
			} catch (Exception ce) {
				new ErrorDialog(owner.frame, "Database Connection Error", "Database Connection Error",
						"Unable to connect to the CopyStorm database using these credentials", ce).setVisible(true);
			}
			if (!dbConnOk) {
				owner.tabs.setSelectedIndex(0);
				return;
			}
		}
	}
}
