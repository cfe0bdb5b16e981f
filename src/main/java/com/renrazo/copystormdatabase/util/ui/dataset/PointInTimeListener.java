/*
 * Stores each date chosen in the point-in-time picker as the attached dataset's start date; a
 * dataset must be attached before any change arrives.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.swing.DateChangeAdapter;
import com.zalroro.swing.DateChangeEvent;

class PointInTimeListener extends DateChangeAdapter {
	final SnapshotOptionsPanel owner;

	PointInTimeListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void dateChanged(DateChangeEvent dce) {
		owner.getDataset().getOptions().setStartDate(dce.getDate());
	}
}
