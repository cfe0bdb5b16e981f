/*
 * Forwards both callbacks of a BigQuery connection to the connector it was made for, and each
 * fires an automatic connector change whatever the enabled flag says.
 */
package com.zalroro.sfdc.connect;

import com.zalroro.sfdc.connect.bigquery.BigQueryConnection;
import com.zalroro.sfdc.connect.bigquery.BigQueryConnectionAdapter;

/**
 * Passes the status changes of a BigQuery connection on to its connector.
 */
class BigQueryStatusForwarder extends BigQueryConnectionAdapter {
	final Connector connector;

	BigQueryStatusForwarder(Connector nconnector) {
		this.connector = nconnector;
	}

	@Override
	public void enabledChanged(BigQueryConnection connection, boolean enabled) {
		connector.fireConnectorChanged(true);
	}

	@Override
	public void statusChanged(BigQueryConnection connection, boolean enabled) {
		// Same as enabledChanged: true marks the change as program-made, not user-made.
		connector.fireConnectorChanged(true);
	}
}
