package com.zalroro.sfdc.connect;

/**
 * Told when a connection model is enabled or disabled, and when its status changes.
 *
 * @param <T> the connection model
 */
public interface ListenerBase<T> {
	void enabledChanged(T model, boolean enabled);

	/**
	 * Sent whenever the model's settings are re-evaluated, with whether they make it usable.
	 */
	void statusChanged(T model, boolean enabled);
}
