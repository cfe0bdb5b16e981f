package com.renrazo.copystormdatabase.querytool;

/**
 * One record a query found.
 */
public class ResultRow {
	private final String id;

	public ResultRow(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
