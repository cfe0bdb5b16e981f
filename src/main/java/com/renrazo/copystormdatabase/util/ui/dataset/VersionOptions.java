/*
 * Holds one flag, true by default; when it is false, SnapshotOptionsPanel adds All Versions to its
 * version boxes.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

public class VersionOptions {
	private boolean latestOnly = true;
	
	public boolean getLatestOnly() {
		return latestOnly;
	}
	
	public void setLatestOnly(boolean v) {
		latestOnly = v;
	}
}
