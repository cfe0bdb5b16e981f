/*
 * Passes dependency traversal events to an ArchiveContext: queued and processed objects are
 * reported as progress, and cancelling the context ends the traversal.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.renrazo.salesforce.util.dependency.DependencyListener;

class ArchiveDependencyListener extends DependencyListener {
	
	final HierarchicalArchiveFilter filter;
	private ArchiveContext control;

	ArchiveDependencyListener(HierarchicalArchiveFilter filter, ArchiveContext control) {
		this.filter = filter;
		this.control = control;
	}

	@Override
	public void onQueued(String object) {
		control.progress(object);
	}

	@Override
	public void onProcessed(String object) {
		control.progress(object);
	}

	@Override
	public boolean isDone() {
		// Cancellation counts as done, and the result is passed through setDone so the context is
		// marked changed.
		boolean done = control.isCancelled() || super.isDone();
		setDone(done);
		return done;
	}

	@Override
	public void setDone(boolean done) {
		super.setDone(done);
		// markChanged runs only for a true value, whether it comes from isDone or a direct call.
		if (done) {
			control.markChanged();
		}
	}
}
