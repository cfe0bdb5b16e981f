package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.swing.DateTimePicker;

/**
 * The picker of the range's start in the panel's "Between Two Times" mode.
 */
class RangeStartPicker extends DateTimePicker {
	private static final long serialVersionUID = 1L;

	final SnapshotOptionsPanel owner;

	RangeStartPicker(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}
}
