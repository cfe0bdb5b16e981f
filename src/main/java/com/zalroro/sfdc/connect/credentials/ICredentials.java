package com.zalroro.sfdc.connect.credentials;

import java.util.Properties;

import javax.swing.JPanel;

import org.w3c.dom.Element;

public interface ICredentials 
{
	/**
	 * Store the current state of the credential UI field settings in an xml Element 
	 */
	void saveState(Element element, boolean disableExisting);
	/**
	 * Store the current state of the credential UI field settings in a properties object 
	 */
	void saveState(Properties result);
	/**
	 * Load the saved UI field settings of the credentials into the GUI field components for the credential.
	 */
	void restoreState(Element element);
	/**
	 * Load the saved UI field settings of the credentials from a properties object into the GUI field components for the specific credential.
	 */
	void restoreState(Properties result);
	/**
	 * An identifying string for the credentials
	 */
	String getFingerprint();
	/**
	 * inject all of the credentials UI components into the provided UI panel starting at the provided row
	 * and proceeding for as many rows as the credential occupies in the panel.
	 * 
	 * @return The row value representing the gridy value for the next row in the UI 
	 */
	int injectIntoUI(JPanel uiPanel, int row);
	/**
	 * Enables or disables this credential's input components.
	 */
	void setEnabledUI(boolean enabled);
	void addListener(ICredentialsListener listen);
	boolean isComplete();
	void clear();
	/**
	 * AbstractCredentials answers true unless a subclass overrides it.
	 */
	boolean isAvailable();
}
