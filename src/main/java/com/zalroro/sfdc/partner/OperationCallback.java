package com.zalroro.sfdc.partner;

/*
 * The start and end of an operation, shared by the listener interfaces.
 */
public interface OperationCallback {
	/**
	 * Called once before the first result.
	 */
	void onStart();

	/**
	 * Called once after the last result.
	 */
	void onComplete();
}
