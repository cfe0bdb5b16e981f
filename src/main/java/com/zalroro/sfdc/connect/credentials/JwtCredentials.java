/*
 * Holds the settings of a JWT bearer login and stores them as attributes of a connection element.
 * saveState always writes the plain fields, and writes the two passwords, encrypted, only when
 * asked. restoreState reads every field back and falls back to defaults for missing ones. The
 * fingerprint and the completeness check use only the four identifying fields.
 */
package com.zalroro.sfdc.connect.credentials;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * A connected app's client id, the user name and the keystore key that signs the JWT bearer
 * login (JwtSessionLogin). It has no fields of its own in the UI.
 */
public class JwtCredentials extends AbstractCredentials {

	// State variable attributes
	private static final String CLIENT_ID_ATTR = "clientId";
	private static final String USERNAME_ATTR = "username";
	private static final String KEYSTORE_PATH_ATTR = "keystorePath";
	private static final String KEYSTORE_PASSWORD_ATTR = "keystorePassword";
	private static final String KEY_ALIAS_ATTR = "keyAlias";
	private static final String KEY_PASSWORD_ATTR = "keyPassword";
	private static final String EXPIRATION_ATTR = "expirationMinutes";

	// State variables
	String clientId = "";
	String username = "";
	String keystorePath = "";
	String keystorePassword = "";
	String keyAlias = "";
	String keyPassword = "";
	/**
	 * Five minutes unless restored otherwise; restoreState and clear use the same default.
	 */
	int expirationMinutes = 5;

	public String getClientId() {
		return clientId;
	}

	public String getUsername() {
		return username;
	}

	public String getKeystorePath() {
		return keystorePath;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	/**
	 * How long the signed assertion stays valid.
	 */
	public int getExpirationMinutes() {
		return expirationMinutes;
	}

	@Override
	public void saveState(Element connections, boolean includePassword) {
		saveXMLAttribute(connections, CLIENT_ID_ATTR, clientId);
		saveXMLAttribute(connections, USERNAME_ATTR, username);
		saveXMLAttribute(connections, KEYSTORE_PATH_ATTR, keystorePath);
		saveXMLAttribute(connections, KEY_ALIAS_ATTR, keyAlias);
		saveXMLAttribute(connections, EXPIRATION_ATTR, String.valueOf(expirationMinutes));
		// Without includePassword the password attributes are left out, so a later restoreState
		// sets both passwords to empty strings.
		if (includePassword) {
			saveXMLAttribute(connections, KEYSTORE_PASSWORD_ATTR, encrypt(keystorePassword));
			saveXMLAttribute(connections, KEY_PASSWORD_ATTR, encrypt(keyPassword));
		}
	}

	@Override
	public void restoreState(Element connections) {
		clientId = StringUtils.defaultString(loadXMLAttribute(connections, CLIENT_ID_ATTR));
		username = StringUtils.defaultString(loadXMLAttribute(connections, USERNAME_ATTR));
		keystorePath = StringUtils.defaultString(loadXMLAttribute(connections, KEYSTORE_PATH_ATTR));
		keyAlias = StringUtils.defaultString(loadXMLAttribute(connections, KEY_ALIAS_ATTR));
		// A missing attribute gives 5; a value that is not a whole number makes parseInt throw
		// NumberFormatException.
		expirationMinutes = Integer.parseInt(xmlHelper.getAttribute(connections, EXPIRATION_ATTR, "5"));
		String value = loadXMLAttribute(connections, KEYSTORE_PASSWORD_ATTR);
		keystorePassword = null == value ? "" : decrypt(value);
		value = loadXMLAttribute(connections, KEY_PASSWORD_ATTR);
		keyPassword = null == value ? "" : decrypt(value);
	}

	@Override
	public String getFingerprint() {
		return StringUtils.join(new String[] { clientId, username, keystorePath, keyAlias }, ":");
	}

	@Override
	public boolean isComplete() {
		// All four must hold non-whitespace text; the passwords are not checked.
		return StringUtils.isNoneBlank(clientId, username, keystorePath, keyAlias);
	}

	@Override
	public void clear() {
		clientId = "";
		username = "";
		keystorePath = "";
		keystorePassword = "";
		keyAlias = "";
		keyPassword = "";
		expirationMinutes = 5;
	}

	@Override
	public void setEnabledUI(boolean enabled) {
		// No UI components
	}
}
