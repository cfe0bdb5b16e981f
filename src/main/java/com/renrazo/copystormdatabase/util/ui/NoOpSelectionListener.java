/*
 * Implements both selection callbacks as empty bodies, so a subclass overrides only the ones it
 * needs.
 */
package com.renrazo.copystormdatabase.util.ui;

public class NoOpSelectionListener implements SelectionListener {

	@Override
	public void onSelected(Long... ids) {
		/* nop */
	}

	@Override
	public void onDeselected(Long... ids) {
		/* nop */
	}

}
