/*
 * Contract for a tool that opens JDBC connections or builds data sources from a URL and
 * credentials; the five-argument overloads also take a schema and extra driver properties.
 */
package com.zalroro.sfdc.connect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

public interface IJDBCConnectTool extends ConnectToolBase {
	String getName();
	Connection createConnection(String jdbcUrl, String username, String password) throws SQLException;
	DataSource createDataSource(String jdbcUrl, String username, String password);
	
	Connection createConnection(String jdbcUrl, String username, String password, String schema, Map<String, String> properties) throws SQLException;
	DataSource createDataSource(String jdbcUrl, String username, String password, String schema, Map<String, String> properties);

}
