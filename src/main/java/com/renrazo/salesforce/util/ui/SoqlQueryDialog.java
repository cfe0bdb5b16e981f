/*
 * Builds a modal dialog that fills most of the screen with a query panel above a single Close
 * button. The constructor lays out the components, positions the window relative to its parent,
 * sets the preferred size and then packs.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.swing.ScreenSizes;
import com.zalroro.swing.WindowPositioner;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SoqlQueryDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private PartnerSession client;
	private SoqlQueryPanel resultsPanel;
	
	/**
	 * Builds the modal dialog for running SOQL queries.
	 */
	public SoqlQueryDialog(Component parentComponent, PartnerSession client) {
		// The session must be stored before layoutComponents, which hands it to the query panel.
		this.client = client;
		this.setTitle("Run SOQL Query on the Salesforce Instance");
		this.setModal(true);
		this.layoutComponents();
		WindowPositioner.positionRelativeTo(this, parentComponent);
        // Set before pack so the packed window takes this size.
        this.setPreferredSize(ScreenSizes.getInstance().percentOfScreen(100, 80));
		this.pack();
	}
	
    private JComponent createButtonPanel() {
    	JPanel panel = new JPanel(new GridBagLayout());
    	int rowNum = 0;
    	int columnNum = 0;
    	
		JButton closeButton = new JButton("Close");
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridy = rowNum;
	    c.gridx = columnNum++;
	    c.insets = new Insets(0,10,0,10);
	    c.anchor = GridBagConstraints.CENTER;
	    panel.add(closeButton, c);
	    
	    // Close only hides the dialog through CloseListener rather than disposing it, so the same
	    // dialog can be shown again.
	    closeButton.addActionListener(new CloseListener(this));
    	
    	return panel;
    }
    
    private void layoutComponents() {
		JPanel panel = new JPanel(new GridBagLayout());
		
		int gridy = 0;
		int gridx = 0;
		
		this.resultsPanel = new SoqlQueryPanel(client);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = gridx;
		c.gridy = gridy++;
		// BOTH fill with weights of 1 lets the query panel take all extra space as the dialog
		// grows, while the button row keeps its natural size.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(10, 10, 10, 10);
		panel.add(resultsPanel, c);
		
		GridBagConstraints cButtonPanel = new GridBagConstraints();
	    cButtonPanel.gridx = gridx;
	    cButtonPanel.gridy = gridy++;
	    cButtonPanel.insets = new Insets(10,10,10,10);
	    panel.add(createButtonPanel(), cButtonPanel);
		
	    this.getContentPane().add(panel);
    } // End layoutComponents
}
