package com.zalroro.sfdc.copyforce.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.zalroro.sfdc.connect.ConnectionSupport;

/**
 * Metadata of the copy tables, read from the database's own table and column metadata and kept
 * per data source. A copy table has the name of its object and its columns those of the fields.
 */
public class MetadataRegistry implements MetadataReader {
	private static final MetadataRegistry instance = new MetadataRegistry();

	private final Map<DataSource, Map<String, ObjectMetadata>> objects =
			Collections.synchronizedMap(new WeakHashMap<DataSource, Map<String, ObjectMetadata>>());

	public static MetadataRegistry getInstance() {
		return instance;
	}

	/**
	 * Names of the tables in the connection's catalog and schema.
	 */
	public List<String> getTableNames(DataSource dataSource) {
		return new JdbcTemplate(dataSource).execute((Connection con) -> {
			List<String> names = new ArrayList<String>();
			try (ResultSet rs = con.getMetaData().getTables(con.getCatalog(), con.getSchema(), "%", new String[] { "TABLE" })) {
				while (rs.next()) {
					names.add(rs.getString("TABLE_NAME"));
				}
			}
			return names;
		});
	}

	/**
	 * Reads the metadata of the tables not read before.
	 */
	public void loadObjects(DataSource dataSource, List<String> tableNames) {
		for (String tableName : tableNames) {
			getMetadata(dataSource, tableName);
		}
	}

	@Override
	public ObjectMetadata getMetadata(DataSource dataSource, String objectName) {
		Map<String, ObjectMetadata> known;
		synchronized (objects) {
			known = objects.computeIfAbsent(dataSource,
					ds -> Collections.synchronizedMap(new TreeMap<String, ObjectMetadata>(String.CASE_INSENSITIVE_ORDER)));
		}
		ObjectMetadata metadata = known.get(objectName);
		if (null == metadata) {
			// A table not found now is looked for again next time, as copies create tables.
			metadata = read(dataSource, objectName);
			if (null != metadata) {
				known.put(objectName, metadata);
			}
		}
		return metadata;
	}

	@Override
	public boolean isAvailable(DataSource dataSource, String objectName) {
		return null != getMetadata(dataSource, objectName);
	}

	private ObjectMetadata read(DataSource dataSource, String objectName) {
		return new JdbcTemplate(dataSource).execute((Connection con) -> {
			String tableName = ConnectionSupport.getInstance().findTableName(con, objectName);
			if (null == tableName) {
				return null;
			}
			ObjectMetadata metadata = new ObjectMetadata(tableName, tableName);
			DatabaseMetaData md = con.getMetaData();
			// The name is a pattern, where _ matches any character, so rows are checked by name.
			try (ResultSet rs = md.getColumns(con.getCatalog(), con.getSchema(), metadata.getCopyForceName(), "%")) {
				while (rs.next()) {
					if (metadata.getCopyForceName().equals(rs.getString("TABLE_NAME"))) {
						String column = rs.getString("COLUMN_NAME");
						metadata.addField(new FieldMetadata(column, column, rs.getInt("DATA_TYPE")));
					}
				}
			}
			return metadata;
		});
	}
}
