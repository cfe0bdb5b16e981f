/*
 * Tab action whose tab shows the owner window's main panel rather than a newly built component.
 */
package com.renrazo.copystorm.application.ui;

import javax.swing.JComponent;

class ComponentTabAction extends TabAction {
	ComponentTabAction(MainWindow nowner, String title) {
		super(nowner, title);
		// Sets this class's own owner field, which hides the one in TabAction; both refer to the
		// same window.
		this.owner = nowner;
	}

	@Override
	protected JComponent createComponent() {
		return owner.getMainPanel();
	}

	private static final long serialVersionUID = 1L;
	final MainWindow owner;
}
