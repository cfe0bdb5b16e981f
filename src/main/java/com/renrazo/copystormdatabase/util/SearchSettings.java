package com.renrazo.copystormdatabase.util;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Where a search looks: the main database and the snapshots (archive policies) chosen by id.
 */
public class SearchSettings {
	private boolean searchDatabase = true;
	/**
	 * A TreeSet drops repeated ids and keeps them in ascending order.
	 */
	private Set<Long> snapshotIds = new TreeSet<Long>();

	public boolean isSearchDatabase() {
		return searchDatabase;
	}

	public void setSearchDatabase(boolean searchDatabase) {
		this.searchDatabase = searchDatabase;
	}

	public Set<Long> getSnapshotIds() {
		return snapshotIds;
	}

	public void addSnapshotIds(Long... ids) {
		snapshotIds.addAll(Arrays.asList(ids));
	}

	public void removeSnapshotIds(Long... ids) {
		snapshotIds.removeAll(Arrays.asList(ids));
	}
}
