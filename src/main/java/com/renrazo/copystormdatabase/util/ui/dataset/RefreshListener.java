/*
 * Refreshes the dialog's preview on any date change, but does nothing while no dataset is set.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.swing.DateChangeEvent;
import com.zalroro.swing.DateChangeListener;

class RefreshListener implements DateChangeListener {
	final DatasetDialog owner;

	RefreshListener(DatasetDialog owner) {
		this.owner = owner;
	}

	@Override
	public void dateChanged(DateChangeEvent dce) {
		if(null == owner.dataset)
			return;
		
		owner.previewPanel.refresh();
	}
}
