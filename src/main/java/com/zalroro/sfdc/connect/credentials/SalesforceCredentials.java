/*
 * Holds a Salesforce username, password and security token typed by the user in plain string
 * fields, which the credential getters return directly. Setters change the state and, once
 * injectIntoUI has built the Swing fields, their text. Document listeners on those fields are
 * attached there. State is persisted in two forms: as XML attributes, where the password is
 * encrypted and written only on request, and as the single-letter Properties keys u, p and s.
 */
package com.zalroro.sfdc.connect.credentials;

import java.util.Arrays;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class SalesforceCredentials extends AbstractSalesforceUserPasswordCredentials {
	
	// State variable attributes
	private static final String USERNAME_ATTR = "username";
	private static final String PASSWORD_ATTR = "password";
	private static final String SECURITY_TOKEN_ATTR = "securityToken";
	/**
	 * Keys used by the Properties forms of saveState and restoreState.
	 */
	private static final String USERNAME_PROP = "u";
	private static final String PASSWORD_PROP = "p";
	private static final String SECURITY_TOKEN_PROP = "s";
	
	// State variables
	String username = "";
	String password = "";
	String securityToken = "";
	
	// UI components
	JTextField usernameField;
	JPasswordField passwordField;
	JTextField securityTokenField;

	public SalesforceCredentials() {
		super();
	}

	/**
	 * The field is null until injectIntoUI, and only then is its text updated.
	 */
	public void setUsername(String username) {
		this.username = username;
		if (null != usernameField) {
			usernameField.setText(username);
		}
	}
	
	public void setPassword(String password) {
		this.password = password;
		if (null != passwordField) {
			passwordField.setText(password);
		}
	}
	
	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
		if (null != securityTokenField) {
			securityTokenField.setText(securityToken);
		}
	}
	
	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getSecurityToken() {
		return securityToken;
	}

	@Override
	public void saveState(Element connections, boolean includePassword) {
		// Username and token are always written as they are; the password is written only when
		// includePassword is set, after passing through encrypt.
		saveXMLAttribute(connections, USERNAME_ATTR, getUsername());
		saveXMLAttribute(connections, SECURITY_TOKEN_ATTR, getSecurityToken());
		if (includePassword) {
			saveXMLAttribute(connections, PASSWORD_ATTR, encrypt(getPassword()));
		}
	}

	@Override
	public void restoreState(Element connections) {
		// One local variable holds each attribute in turn; absent attributes become empty strings,
		// and only the password is decrypted.
		String username = loadXMLAttribute(connections, USERNAME_ATTR);
		setUsername(null == username ? "" : username);
		username = loadXMLAttribute(connections, PASSWORD_ATTR);
		setPassword(null == username ? "" : decrypt(username));
		username = loadXMLAttribute(connections, SECURITY_TOKEN_ATTR);
		setSecurityToken(null == username ? "" : username);
	}

	@Override
	public int injectIntoUI(JPanel panel, int row) {
		// Fields start from the current state, and the listeners are attached afterwards, so the
		// initial text does not reach them.
		usernameField = new JTextField(username);
		passwordField = new JPasswordField(password);
		securityTokenField = new JTextField(securityToken);
		usernameField.getDocument().addDocumentListener(new UsernameDocumentListener(this));
		passwordField.getDocument().addDocumentListener(new PasswordDocumentListener(this));
		securityTokenField.getDocument().addDocumentListener(new SecurityTokenDocumentListener(this));
		// Each call takes the current row and post-increments it: starting at row 2, username,
		// password and token occupy rows 2, 3 and 4, and the superclass starts at 5.
		addRowToUI("Username", "Your Salesforce user name.", usernameField, panel, row++);
		addRowToUI("Password", 
				"<html>Your SalesForce password. If your organization requires an security token<br>" + 
					"it can be appended to the password OR entered separately in the <i>Security Token</i> field.</html>", 
				passwordField, panel, row++);
		addRowToUI("Security Token", 
				"<html>If your organization requires a security token then<br>enter it here or append to your password.</html>", 
				securityTokenField, panel, row++);
		return super.injectIntoUI(panel, row);
	}

	@Override
	public String getFingerprint() {
		// Username "admin", password "pw" and no token give "admin:pw:", so a change to any of the
		// three values changes the fingerprint.
		return StringUtils.join(new String[] { getUsername(), getPassword(), getSecurityToken() }, ":");
	}

	@Override
	public boolean isComplete() {
		// The token is optional here because the UI allows appending it to the password instead.
		if (StringUtils.isNotBlank(getUsername()) && StringUtils.isNotBlank(getPassword())) {
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		setUsername("");
		setPassword("");
		setSecurityToken("");
	}

	@Override
	public void saveState(Properties registry) {
		// Blank values are not written, and restoreState(Properties) brings them back as empty
		// strings through its defaults; the password is written as getPassword returns it, without
		// the encrypt step used for XML.
		if (StringUtils.isNotBlank(getUsername())) {
			registry.put(USERNAME_PROP, getUsername());
		}
		if (StringUtils.isNotBlank(getPassword())) {
			registry.put(PASSWORD_PROP, getPassword());
		}
		if (StringUtils.isNotBlank(getSecurityToken())) {
			registry.put(SECURITY_TOKEN_PROP, getSecurityToken());
		}
	}

	@Override
	public void restoreState(Properties registry) {
		// Missing keys default to empty strings.
		username = registry.getProperty(USERNAME_PROP, "");
		password = registry.getProperty(PASSWORD_PROP, "");
		setSecurityToken(registry.getProperty(SECURITY_TOKEN_PROP, ""));
	}
	
	@Override
	public void setEnabledUI(boolean enabled) {
		// Components are null until injectIntoUI, so only built ones are enabled or disabled.
		Arrays.asList(new JComponent[] {
				usernameField,
				passwordField,
				securityTokenField,
		}).forEach((component) -> {
			if (null != component) {
				component.setEnabled(enabled);
			}
		});
	}

}
