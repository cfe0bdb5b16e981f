package com.zalroro.sfdc.connect;

import java.sql.DatabaseMetaData;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

import lombok.SneakyThrows;

/**
 * Database vendors the connection code knows. MySQL stands for MariaDB as well.
 */
public enum DatabaseType {
	H2, PostgreSQL, MySQL, SQLServer, Oracle, Snowflake, RedShift, Unknown;

	/**
	 * Detects the vendor from the product name in the JDBC metadata of the data source; any other
	 * product is Unknown.
	 */
	@SneakyThrows
	public static DatabaseType fromDataSource(DataSource ds) {
		String product = JdbcUtils.extractDatabaseMetaData(ds, DatabaseMetaData::getDatabaseProductName).toLowerCase();

		if (product.contains("h2")) return H2;
		if (product.contains("postgresql")) return PostgreSQL;
		if (product.contains("mysql") || product.contains("mariadb")) return MySQL;
		if (product.contains("sql server")) return SQLServer;
		if (product.contains("oracle")) return Oracle;
		if (product.contains("snowflake")) return Snowflake;
		if (product.contains("redshift")) return RedShift;
		return Unknown;
	}

	public static DatabaseType fromJdbcTemplate(JdbcTemplate jdbcTemplate) {
		return fromDataSource(jdbcTemplate.getDataSource());
	}
}
