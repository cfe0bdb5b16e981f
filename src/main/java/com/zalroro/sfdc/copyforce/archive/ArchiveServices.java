package com.zalroro.sfdc.copyforce.archive;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Hands out the archive access of a database.
 */
public class ArchiveServices {
	private static final ArchiveServices instance = new ArchiveServices();

	public static ArchiveServices getInstance() {
		return instance;
	}

	/**
	 * The archive policies held in the database.
	 */
	public PolicyDao forDataSource(DataSource dataSource) {
		return new PolicyDao(new JdbcTemplate(dataSource));
	}
}
