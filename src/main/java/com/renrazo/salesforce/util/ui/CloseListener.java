package com.renrazo.salesforce.util.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides the dialog when the Close button is pressed.
 */
class CloseListener implements ActionListener {
	final SoqlQueryDialog owner;
	
	CloseListener(SoqlQueryDialog panel) {
		this.owner = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.setVisible(false);
	}
}
