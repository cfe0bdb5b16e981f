/*
 * A source of snapshot choices that listeners subscribe to and that callers can preset.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

public interface SnapshotChooser {
	public void addListener(SnapshotListener l);
	
	public void selectSnapshot(String archiveName, Long snapshotId);
}
