/*
 * Serves as the base for credential types, giving them grid-row helpers for Swing forms, a
 * completeness-listener list, encryption helpers and XML attribute helpers. Subclasses place their
 * fields with addRowToUI, save and restore through the encrypt and XML helpers, and report
 * completeness with fireCredentialsComplete. The Properties-based state methods and injectIntoUI
 * do nothing by default, and isAvailable always returns true.
 */
package com.zalroro.sfdc.connect.credentials;

import com.zalroro.util.Encryptor;
import com.zalroro.util.XmlHelper;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public abstract class AbstractCredentials implements ICredentials 
{

	/**
	 * Shared by the label cell and the field cell of every row, giving a 10-pixel gap below and to
	 * the right.
	 */
	protected Insets labelInset						= new Insets(0, 0, 10, 10);
	
	private	List<ICredentialsListener> credentialListeners = new ArrayList<ICredentialsListener>();
	private Encryptor encryptor	= new Encryptor();
	protected XmlHelper xmlHelper	= new XmlHelper();

	/**
	 * Adds nothing and returns the row unchanged, so the caller's next row stays the same.
	 */
	@Override
	public int injectIntoUI(JPanel p, int row) 
	{
		// Implement in subclasses
		return row;
	}

	/**
	 * The label goes in column 0; the field goes in column 1 and, with weightx 1 and horizontal
	 * fill, takes up the panel's extra width. A blank tooltip is not set.
	 */
	protected void addRowToUI(String labelText, String tooltipText, JComponent field, JPanel uiPanel, int row)
	{
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx		= 0; 
		gc.gridy		= row;
		gc.insets		= labelInset;
		gc.anchor		= GridBagConstraints.FIRST_LINE_START;
        JLabel token = new JLabel(labelText);
        if(!StringUtils.isBlank(tooltipText))
        	token.setToolTipText(tooltipText);
		uiPanel.add(token, gc);
		
		gc = new GridBagConstraints();
		gc.gridx		= 1; 
		gc.gridy		= row;
		gc.insets		= labelInset;
		gc.anchor		= GridBagConstraints.FIRST_LINE_START;
		gc.fill			= GridBagConstraints.HORIZONTAL;
		gc.weightx		= 1;
		uiPanel.add(field, gc);
	}
	
	/**
	 * Works like the four-argument version but also tags the label with a client property, such as
	 * the ComponentType key that ModeChangeListener reads to show or hide components.
	 */
	protected void addRowToUI(String labelText, String tooltipText, String panelIdentKey, String panelIdentValue, JComponent field, JPanel uiPanel, int row)
	{
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx		= 0; 
		gc.gridy		= row;
		gc.insets		= labelInset;
		gc.anchor		= GridBagConstraints.FIRST_LINE_START;
        JLabel token = new JLabel(labelText);
        // Only the label is tagged; the field gets no property, so it must be tagged separately to
        // be shown or hidden with its label.
        token.putClientProperty(panelIdentKey, panelIdentValue);
        if(!StringUtils.isBlank(tooltipText))
        	token.setToolTipText(tooltipText);
		uiPanel.add(token, gc);
		
		gc = new GridBagConstraints();
		gc.gridx		= 1; 
		gc.gridy		= row;
		gc.insets		= labelInset;
		gc.anchor		= GridBagConstraints.FIRST_LINE_START;
		gc.fill			= GridBagConstraints.HORIZONTAL;
		gc.weightx		= 1;
		uiPanel.add(field, gc);
	}
	
	/**
	 * Places one component across both columns with no label, stretched horizontally.
	 */
	protected void addRowToUI(JComponent field, JPanel uiPanel, int row)
	{
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx		= 0; 
		gc.gridy		= row;
		gc.insets		= labelInset;
		gc.anchor		= GridBagConstraints.FIRST_LINE_START;
		gc.fill			= GridBagConstraints.HORIZONTAL;
		gc.weightx		= 1;
		gc.gridwidth	= 2;
		uiPanel.add(field, gc);
	}

	@Override
	public void addListener(ICredentialsListener list) 
	{
		// Duplicates are kept, and this class has no way to remove a listener.
		credentialListeners.add(list);
	}

	public void fireCredentialsComplete(boolean complete)
	{
		// Every listener receives the same flag, in the order added.
		credentialListeners.forEach(l -> l.isComplete(complete));
	}

	protected String encrypt(String plainText)
	{
		// Each instance has its own Encryptor, and decrypt uses that same object.
		return encryptor.encrypt(plainText);
	}
	
	protected String decrypt(String encryptedText)
	{
		return encryptor.decrypt(encryptedText);
	}

	protected void saveXMLAttribute(Element parent, String key, String value)
	{
		xmlHelper.setAttribute(parent, key, value);
	}
	
	protected String loadXMLAttribute(Element parent, String key)
	{
		return xmlHelper.getAttribute(parent, key);
	}

	@Override
	public void saveState(Properties values) 
	{
		// Implement in subclasses
	}

	@Override
	public void restoreState(Properties values) 
	{
		// Implement in subclasses
	}

	/**
	 * Default implementation always returns 'true'.
	 */
	@Override
	public boolean isAvailable() 
	{
		return true;
	}
}
