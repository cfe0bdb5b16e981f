/*
 * A Spring ResultSetExtractor that reports whether a result set has at least one row by calling
 * next once; DatabaseMetadata.queryBoolean relies on it.
 */
package com.zalroro.sfdc.connect;

import java.sql.ResultSet;

import org.springframework.jdbc.core.ResultSetExtractor;

import lombok.SneakyThrows;

class HasRowExtractor implements ResultSetExtractor<Boolean> {
	final DatabaseMetadata owner;

	HasRowExtractor(DatabaseMetadata owner) {
		this.owner = owner;
	}

	@SneakyThrows
	public Boolean hasNextRow(ResultSet rs) {
		return rs.next();
	}

	public Boolean extractData(ResultSet rs) {
		return hasNextRow(rs);
	}
}
