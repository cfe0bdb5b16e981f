package com.renrazo.copystormdatabase.querytool;

import javax.sql.DataSource;

import com.zalroro.sfdc.copyforce.metadata.MetadataReader;

/**
 * Makes the runners of queries over the copy tables of a database.
 */
public class QueryFactory {
	public static QueryRunner create(MetadataReader metadata, DataSource dataSource, QueryOptions options) {
		return new QueryRunner(metadata, dataSource);
	}
}
