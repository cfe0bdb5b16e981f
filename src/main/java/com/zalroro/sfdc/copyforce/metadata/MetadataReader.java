package com.zalroro.sfdc.copyforce.metadata;

import javax.sql.DataSource;

/**
 * Describes the objects copied into a database.
 */
public interface MetadataReader {
	/**
	 * Returns the object's metadata, or null when the database has no copy table for it.
	 */
	ObjectMetadata getMetadata(DataSource dataSource, String objectName);

	boolean isAvailable(DataSource dataSource, String objectName);
}
