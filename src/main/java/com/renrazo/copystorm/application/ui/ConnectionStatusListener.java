/*
 * Connector listener that calls the owner window's onConnectionChanged on every connector change,
 * whichever connector changed and whether the change was automatic.
 */
package com.renrazo.copystorm.application.ui;

import com.zalroro.sfdc.connect.Connector;
import com.zalroro.sfdc.connect.ConnectorListener;

class ConnectionStatusListener extends ConnectorListener {
	final MainWindow owner;

	ConnectionStatusListener(MainWindow nowner) {
		this.owner = nowner;
	}

	@Override
	public void connectorChanged(Connector connector, boolean nautomatic) {
		owner.onConnectionChanged();
	}
}
