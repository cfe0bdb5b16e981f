/*
 * Builds Spring DriverManagerDataSource objects from a URL and credentials. The three-argument
 * overloads pass a null schema and null properties to the full createDataSource, and
 * createConnection opens a connection from a new data source on each call, so nothing is pooled or
 * cached here.
 */
package com.zalroro.sfdc.connect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Opens connections through the JDBC driver that answers the URL.
 */
public class JdbcConnectTool implements IJDBCConnectTool {

	@Override
	public String getName() {
		return "JDBC";
	}

	@Override
	public Connection createConnection(String jdbcUrl, String username, String password) throws SQLException {
		// The connection belongs to the caller, who must close it.
		return createDataSource(jdbcUrl, username, password).getConnection();
	}

	@Override
	public DataSource createDataSource(String jdbcUrl, String username, String password) {
		return createDataSource(jdbcUrl, username, password, null, null);
	}

	@Override
	public Connection createConnection(String jdbcUrl, String username, String password, String schema,
			Map<String, String> properties) throws SQLException {
		return createDataSource(jdbcUrl, username, password, schema, properties).getConnection();
	}

	/**
	 * A null schema keeps the user's default schema; null properties add none.
	 */
	@Override
	public DataSource createDataSource(String jdbcUrl, String username, String password, String schema,
			Map<String, String> properties) {
		DriverManagerDataSource ds = new DriverManagerDataSource(jdbcUrl, username, password);
		ds.setSchema(schema);
		if (null != properties) {
			Properties connectionProperties = new Properties();
			// The entries are copied, so later changes to the map do not reach the data source.
			connectionProperties.putAll(properties);
			ds.setConnectionProperties(connectionProperties);
		}
		return ds;
	}
}
