package com.renrazo.copystormdatabase.querytool;

import com.renrazo.copystormdatabase.util.dataset.Dataset;
import com.zalroro.sfdc.copyforce.metadata.MetadataReader;
import com.zalroro.sfdc.copyforce.metadata.MetadataRegistry;

import javax.sql.DataSource;

/**
 * Reads the metadata of a dataset's database.
 */
public class MetadataLoader {
	private static final MetadataLoader instance = new MetadataLoader();

	public static MetadataLoader getInstance() {
		return instance;
	}

	/**
	 * Reads the metadata of every table in the dataset's database into the registry, which then
	 * answers for them.
	 */
	public MetadataReader load(Dataset dataset) {
		MetadataRegistry registry = MetadataRegistry.getInstance();
		DataSource dataSource = dataset.getDataSource();
		registry.loadObjects(dataSource, registry.getTableNames(dataSource));
		return registry;
	}
}
