/*
 * Server connection listener that calls the owner window's onConnectionChanged on every server
 * connection change, whichever connection changed and however.
 */
package com.renrazo.copystorm.application.ui;

import com.zalroro.sfdc.connect.ServerConnection;
import com.zalroro.sfdc.connect.ServerConnectionListener;

class ServerConnectListener extends ServerConnectionListener {
	final MainWindow owner;

	ServerConnectListener(MainWindow nowner) {
		this.owner = nowner;
	}

	@Override
	public void serverConnectionChanged(ServerConnection connection, boolean nautomatic) {
		owner.onConnectionChanged();
	}
}
