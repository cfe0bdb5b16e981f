package com.zalroro.sfdc.connect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Looks up tables and columns through the JDBC metadata of a connection. Names match ignoring
 * case, as each vendor stores unquoted names in its own case.
 */
public class ConnectionSupport {
	private static final ConnectionSupport INSTANCE = new ConnectionSupport();

	private ConnectionSupport() {
	}

	public static ConnectionSupport getInstance() {
		return INSTANCE;
	}

	public boolean tableExists(JdbcTemplate jdbcTemplate, String tableName) {
		return jdbcTemplate.execute((ConnectionCallback<Boolean>) con -> null != findTableName(con, tableName));
	}

	public boolean columnExists(JdbcTemplate jdbcTemplate, String tableName, String columnName) {
		return jdbcTemplate.execute((ConnectionCallback<Boolean>) con -> {
			String storedName = findTableName(con, tableName);
			if (null == storedName) {
				return false;
			}
			try (ResultSet rs = con.getMetaData().getColumns(con.getCatalog(), con.getSchema(), storedName, null)) {
				while (rs.next()) {
					if (columnName.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * Returns the table's name as the current schema stores it, or null. The name is looked up as
	 * given, in upper case and in lower case.
	 */
	public String findTableName(Connection con, String tableName) throws SQLException {
		DatabaseMetaData md = con.getMetaData();
		for (String pattern : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
			try (ResultSet rs = md.getTables(con.getCatalog(), con.getSchema(), pattern, null)) {
				while (rs.next()) {
					String name = rs.getString("TABLE_NAME");
					if (tableName.equalsIgnoreCase(name)) {
						return name;
					}
				}
			}
		}
		return null;
	}
}
