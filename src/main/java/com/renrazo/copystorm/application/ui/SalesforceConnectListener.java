/*
 * Connector listener that calls the owner window's onConnectionChanged on every connector change,
 * ignoring which connector changed and whether automatically.
 */
package com.renrazo.copystorm.application.ui;

import com.zalroro.sfdc.connect.Connector;
import com.zalroro.sfdc.connect.ConnectorListener;

class SalesforceConnectListener extends ConnectorListener {
	final MainWindow owner;

	SalesforceConnectListener(MainWindow nowner) {
		this.owner = nowner;
	}

	@Override
	public void connectorChanged(Connector connector, boolean nautomatic) {
		owner.onConnectionChanged();
	}
}
