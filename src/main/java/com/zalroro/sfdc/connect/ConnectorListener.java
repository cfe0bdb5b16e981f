package com.zalroro.sfdc.connect;

/**
 * Told when a connector changes.
 */
public abstract class ConnectorListener {
	/**
	 * @param connector the connector that changed
	 * @param nautomatic true when the change follows from the program re-evaluating the settings,
	 *        false when the user made it
	 */
	public abstract void connectorChanged(Connector connector, boolean nautomatic);
}
