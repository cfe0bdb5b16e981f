package com.zalroro.sfdc.connect;

/**
 * Told when a server connection logs in or is closed.
 */
public abstract class ServerConnectionListener {
	/**
	 * @param connection the connection that changed
	 * @param nautomatic true when the program made the change, false when the user did
	 */
	public abstract void serverConnectionChanged(ServerConnection connection, boolean nautomatic);
}
