package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.swing.DateTimePicker;

/**
 * The picker of the range's end in the panel's "Between Two Times" mode.
 */
class RangeEndPicker extends DateTimePicker {
	private static final long serialVersionUID = 1L;

	final SnapshotOptionsPanel owner;

	RangeEndPicker(SnapshotOptionsPanel owner) {
		this.owner = owner;
	}
}
