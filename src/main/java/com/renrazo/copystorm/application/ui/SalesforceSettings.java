/*
 * Lays out the Salesforce login form: a server URL field, then the credentials' own fields, which
 * the credentials object places from row 1. The panel holds production-type connection settings
 * tied to the same credentials. A document listener copies the trimmed URL into their service
 * endpoint on every edit. saveState and restoreState keep the credentials and the URL on one
 * element. Restoring sets the field's text, so the endpoint is updated through the listener.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

import com.zalroro.sfdc.connect.FormLayoutHelper;
import com.zalroro.sfdc.connect.credentials.ICredentials;
import com.zalroro.sfdc.connect.credentials.SalesforceCredentials;
import com.zalroro.sfdc.partner.ConnectionSettings;
import com.zalroro.sfdc.partner.ConnectionType;
import com.zalroro.swing.DocumentChangeAdapter;
import com.zalroro.util.XmlHelper;

/**
 * The Salesforce part of the Main panel: the server URL and the credentials, held in the connection
 * settings the Salesforce connection logs in with. A blank server URL leaves the login server to
 * the connection type.
 */
class SalesforceSettings extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final String SERVER_URL_ATTR = "serverUrl";
	private final SalesforceCredentials account = new SalesforceCredentials();
	final JTextField serverUrlField = new JTextField();
	final ConnectionSettings settings = new ConnectionSettings(ConnectionType.Production, account);

	SalesforceSettings() {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder("Salesforce"));
		FormLayoutHelper layout = new FormLayoutHelper();
		add(layout.createLabel("Server URL", "Service endpoint to log in to; blank for the production login server."),
				layout.labelConstraints(0, 0));
		add(serverUrlField, layout.fieldConstraints(1, 0));
		serverUrlField.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			@Override
			public void documentChanged() {
				// trimToNull turns an empty or all-space field into null, which clears the
				// endpoint; "  x  " becomes "x".
				settings.setServiceEndpoint(StringUtils.trimToNull(serverUrlField.getText()));
			}
		});
		account.injectIntoUI(this, 1);
	}

	ICredentials getConnectionParameters() {
		return account;
	}

	SalesforceCredentials getAccount() {
		return account;
	}

	String getServerUrl() {
		return settings.getServiceEndpoint();
	}

	/**
	 * The password is saved encrypted.
	 */
	void saveState(Element element) {
		account.saveState(element, true);
		new XmlHelper().setAttribute(element, SERVER_URL_ATTR, getServerUrl());
	}

	void restoreState(Element element) {
		account.restoreState(element);
		serverUrlField.setText(new XmlHelper().getAttribute(element, SERVER_URL_ATTR, ""));
	}

	void clear() {
		account.clear();
		// Emptying the field also clears the endpoint through the document listener.
		serverUrlField.setText("");
	}
}
