package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.swing.DateChangeAdapter;
import com.zalroro.swing.DateChangeEvent;

class RangeStartListener extends DateChangeAdapter {
	final SnapshotOptionsPanel owner;

	RangeStartListener(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void dateChanged(DateChangeEvent dce) {
		// The range's start is stored as the start date. A dataset must be attached.
		owner.getDataset().getOptions().setStartDate(dce.getDate());
	}
}
