package com.renrazo.copystormdatabase.util.dataset;

import com.zalroro.sfdc.copyforce.metadata.MetadataReader;

import javax.sql.DataSource;

/**
 * The records of one database that an export takes, with the metadata of its tables.
 */
public class Dataset {
	private final DataSource dataSource;
	private final DatasetOptions options = new DatasetOptions();
	private MetadataReader metadata;

	public Dataset(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public DatasetOptions getOptions() {
		return options;
	}

	public MetadataReader getMetadata() {
		return metadata;
	}

	public void setMetadata(MetadataReader metadata) {
		this.metadata = metadata;
	}
}
