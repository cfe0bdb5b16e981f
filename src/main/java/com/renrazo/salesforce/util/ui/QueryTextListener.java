/*
 * On every edit of the query text, copies the text into the panel's soql field, storing null when
 * it is blank. It enables Execute and Query Plan only while non-blank text is present.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.swing.DocumentChangeAdapter;

class QueryTextListener extends DocumentChangeAdapter {
	final SoqlQueryPanel owner;
	QueryTextListener(SoqlQueryPanel owner) {
		this.owner = owner;
	}
	@Override
	public void documentChanged() {
		// Whitespace-only input such as "   " trims to length zero and is stored as null.
		owner.soql = owner.soqlInput.getText();
		if (null != owner.soql) {
			if (0 == owner.soql.trim().length()) {
				owner.soql = null;
			}
		}
		owner.executeButton.setEnabled(null!=owner.soql);
		owner.planButton.setEnabled(null!=owner.soql);
	}
}
