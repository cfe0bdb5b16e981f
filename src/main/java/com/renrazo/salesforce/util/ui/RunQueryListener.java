/*
 * Runs the owning panel's query with its current SOQL text when the Execute button fires.
 */
package com.renrazo.salesforce.util.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunQueryListener implements ActionListener {
	final SoqlQueryPanel owner;
	RunQueryListener(SoqlQueryPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.runQuery(owner.soql);
	}
}
