package com.zalroro.sfdc.partner;

/*
 * Errors and events callback interface.
 */
public interface StatusListener {
	public boolean isConnected();
	public void start();
	public void stop();
	/**
	 * An error tied to a pass number and result code, unlike onError.
	 */
	public void onProgressError(int pass, int rc, Exception err);
	public void onError(Exception err);
	/**
	 * Handle an event
	 * @param event the event
	 */
	public void onEvent(JobEvent event);
	
}
