package com.zalroro.sfdc.partner;

/*
 * An interface for receiving messages
 */
public interface MessageListener {
	/**
	 * Receives one message string per call.
	 */
	public void onMessage(String message);
}
