package com.zalroro.sfdc.connect;

/**
 * Settings of a connection model. A JDBC connection model registers its settings, which then
 * lead back to it as their database.
 */
public class ConnectionSettings {
	private IJDBCConnectionModel database;

	/**
	 * True when the settings belong to a database connection whose parameters are complete.
	 */
	public boolean isComplete() {
		return null != database && database.isEnabled();
	}

	public IJDBCConnectionModel getDatabase() {
		return database;
	}

	void setDatabase(IJDBCConnectionModel database) {
		this.database = database;
	}
}
