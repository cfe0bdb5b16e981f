package com.renrazo.copystormdatabase.util.recordfilter;

/**
 * Comparisons a filter condition makes, with their SQL operators.
 */
public enum FilterOperator {
	EQUALS("="), GREATERTHANEQUAL(">="), LESSTHANEQUAL("<=");

	private final String sql;

	FilterOperator(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
