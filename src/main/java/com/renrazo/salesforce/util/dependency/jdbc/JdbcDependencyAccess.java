package com.renrazo.salesforce.util.dependency.jdbc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import com.renrazo.salesforce.util.dependency.DependencyNode;
import com.zalroro.sfdc.copyforce.metadata.FieldMetadata;
import com.zalroro.sfdc.copyforce.metadata.MetadataRegistry;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;

/**
 * Finds related records in the copy tables. An object or field that was not copied finds none.
 */
public class JdbcDependencyAccess {
	private JdbcTemplate jdbcTemplate;

	public JdbcDependencyAccess(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Returns the ids of the node's records related to the parent records: those whose field holds
	 * a parent id.
	 */
	public List<String> findIds(DependencyNode node, List<String> parentIds, boolean includeDeleted) {
		MetadataRegistry registry = MetadataRegistry.getInstance();
		ObjectMetadata table = registry.getMetadata(jdbcTemplate.getDataSource(), node.getObject().getName());
		FieldMetadata field = (null == table) ? null : table.findField(node.getField());
		List<String> ids = new ArrayList<String>();
		if (null == field) {
			return ids;
		}
		FieldMetadata deleted = table.findField("IsDeleted");
		for (List<String> batch : ListUtils.partition(parentIds, 500)) {
			List<Object> values = new ArrayList<Object>(batch);
			String sql = "SELECT Id FROM " + table.getCopyForceName() + " WHERE " + field.getCopyForceName() + " IN ("
					+ StringUtils.repeat("?", ",", batch.size()) + ")";
			if (!includeDeleted && null != deleted) {
				sql += " AND " + deleted.getCopyForceName() + "=?";
				values.add(false);
			}
			ids.addAll(jdbcTemplate.queryForList(sql, String.class, values.toArray()));
		}
		return ids;
	}
}
