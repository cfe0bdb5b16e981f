package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.swing.DateChangeAdapter;
import com.zalroro.swing.DateChangeEvent;

class RangeEndListener extends DateChangeAdapter {
	final SnapshotOptionsPanel owner;

	RangeEndListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void dateChanged(DateChangeEvent dce) {
		// The range's end is stored as the end date. A dataset must be attached.
		owner.getDataset().getOptions().setEndDate(dce.getDate());
	}
}
