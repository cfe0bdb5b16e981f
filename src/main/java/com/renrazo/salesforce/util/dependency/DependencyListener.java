package com.renrazo.salesforce.util.dependency;

/**
 * Hears of the objects a traversal queues and processes; a traversal stops once it is done.
 */
public class DependencyListener {
	private volatile boolean done;

	public void onQueued(String object) {
	}

	public void onProcessed(String object) {
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
