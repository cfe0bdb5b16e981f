/*
 * Asks the owning panel to show the query plan for its current SOQL text when the button fires.
 */
package com.renrazo.salesforce.util.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExplainPlanListener implements ActionListener {
	final SoqlQueryPanel owner;
	ExplainPlanListener(SoqlQueryPanel owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showQueryPlan(owner.soql);
	}
}
