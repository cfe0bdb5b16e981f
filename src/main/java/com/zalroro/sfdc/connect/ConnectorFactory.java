package com.zalroro.sfdc.connect;

import com.zalroro.sfdc.connect.bigquery.BigQueryConnection;
import com.zalroro.sfdc.connect.snowflake.SnowflakeConnection;

/**
 * Makes connectors by the display name of their connection model.
 */
public class ConnectorFactory {

	/**
	 * @throws IllegalArgumentException for a name no connection model has
	 */
	public Connector create(String name) {
		if ("BigQuery".equals(name)) {
			BigQueryConnection model = new BigQueryConnection();
			Connector connector = new Connector(model);
			model.addEnableListener(new BigQueryStatusForwarder(connector));
			return connector;
		}
		if ("Snowflake".equals(name)) {
			return create(new SnowflakeConnection());
		}
		throw new IllegalArgumentException("Unknown connector: " + name);
	}

	/**
	 * A connector of the JDBC connection model.
	 */
	public Connector create(IJDBCConnectionModel model) {
		Connector connector = new Connector(model);
		model.addListener(new ConnectorStatusForwarder(connector));
		return connector;
	}
}
