package com.zalroro.sfdc.copyforce.archive;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Looks up the numeric tokens that archive rows use in place of names (CopyForceArchiveNameToken).
 */
public class NameTokenDao {
	private JdbcTemplate jdbcTemplate;

	private NameTokenDao(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public static NameTokenDao getInstance(JdbcTemplate jdbcTemplate) {
		return new NameTokenDao(jdbcTemplate);
	}

	/**
	 * Returns the name's token, or null when the name has none.
	 */
	public Long getToken(String name) {
		List<Long> tokens = jdbcTemplate.queryForList("SELECT id FROM CopyForceArchiveNameToken WHERE name=?", Long.class, name);
		return tokens.isEmpty() ? null : tokens.get(0);
	}

	/**
	 * Returns the token's name, or null for an unknown token.
	 */
	public String getName(long token) {
		List<String> names = jdbcTemplate.queryForList("SELECT name FROM CopyForceArchiveNameToken WHERE id=?", String.class, token);
		return names.isEmpty() ? null : names.get(0);
	}
}
