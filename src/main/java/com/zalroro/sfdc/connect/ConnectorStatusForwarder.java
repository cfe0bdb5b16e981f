package com.zalroro.sfdc.connect;

/**
 * Passes the status changes of a JDBC connection model on to its connector.
 */
class ConnectorStatusForwarder implements IJDBCConnectionModelListener {
	final Connector connector;

	ConnectorStatusForwarder(Connector nconnector) {
		this.connector = nconnector;
	}

	@Override
	public void enabledChanged(IJDBCConnectionModel model, boolean enabled) {
		connector.fireConnectorChanged(true);
	}

	@Override
	public void statusChanged(IJDBCConnectionModel model, boolean enabled) {
		connector.fireConnectorChanged(true);
	}
}
