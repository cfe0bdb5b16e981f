/*
 * Passes snapshot selections and deselections from a SnapshotPanel into the owning search panel's
 * settings, as added or removed snapshot ids.
 */
package com.renrazo.copystormdatabase.util.ui;

class SearchPanelListener extends NoOpSelectionListener {
	final SearchPanel owner;

	SearchPanelListener(SearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onSelected(Long... selected) {
		owner.settings.addSnapshotIds(selected);
	}

	@Override
	public void onDeselected(Long... deselected) {
		owner.settings.removeSnapshotIds(deselected);
	}
}
