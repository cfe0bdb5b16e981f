/*
 * Resolves a selected combo-box name to an archive policy and announces the result through the
 * chooser's fireSnapshotSelected.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.sfdc.copyforce.archive.ArchivePolicy;
import com.zalroro.sfdc.copyforce.archive.PolicyDao;
import com.zalroro.swing.ErrorDialog;

class SnapshotLoader implements Runnable {
	final SelectionChangeListener owner;
	final String selectedName;

	SnapshotLoader(SelectionChangeListener owner, String selectedName) {
		this.owner = owner;
		this.selectedName = selectedName;
	}

	@Override
	public void run() {
		try {
			PolicyDao prdao = new PolicyDao(owner.owner.jdbcTemplate);
			ArchivePolicy ar = prdao.findByName(selectedName);

			// A name with no matching policy, such as the main-database label, is reported as the
			// main database with id -1.
			if (ar != null)
				owner.owner.fireSnapshotSelected(ar.getName(), ar.getId());
			else
				owner.owner.fireSnapshotSelected(DatabaseChooser.DATABASE_LABEL, -1L);
		} catch (Exception x) {
			// Any failure in the lookup or in a listener appears in an error dialog with no parent
			// and is not rethrown.
			new ErrorDialog(null, "Error Selecting Snapshot", x).setVisible(true);
		}
	}
}
