/*
 * Callback pair for ids that gain or lose selection; a single call may carry several ids.
 */
package com.renrazo.copystormdatabase.util.ui;

public interface SelectionListener {
	public void onSelected(Long... ids);
	public void onDeselected(Long... ids);
}
