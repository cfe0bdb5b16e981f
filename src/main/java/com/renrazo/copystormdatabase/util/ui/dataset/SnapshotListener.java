/*
 * Receives the chosen snapshot's name and id; SnapshotLoader reports the main database as id -1.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

public interface SnapshotListener {
	void onSnapshotSelected(String name, long id);
}
