/*
 * Stores each date chosen in the single-date picker as the dataset's start date, the same field
 * the point-in-time picker writes.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.swing.DateChangeAdapter;
import com.zalroro.swing.DateChangeEvent;

class SingleDateListener extends DateChangeAdapter {
	final SnapshotOptionsPanel owner;

	SingleDateListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void dateChanged(DateChangeEvent dce) {
		owner.getDataset().getOptions().setStartDate(dce.getDate());
	}
}
