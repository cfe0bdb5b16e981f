package com.zalroro.sfdc.partner;

/*
 * Error handler interface
 */
public interface ErrorHandler {
	/**
	 * Receives a description of the failure and the exception behind it.
	 */
	public void onError(String message,Exception ex);
}
