package com.zalroro.sfdc.copyforce.archive;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reads, creates and deletes archive policies (CopyForceArchivePolicy) with their retention rules.
 */
public class PolicyDao {
	JdbcTemplate jdbcTemplate;

	public PolicyDao(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Returns the policies matching the WHERE clause (none for all), ordered by id, each with its
	 * retention rules.
	 */
	public List<ArchivePolicy> findPolicies(String whereClause, Object[] whereArgs) {
		Map<Long, ArchivePolicy> policiesById = new LinkedHashMap<Long, ArchivePolicy>();
		String query = "SELECT * FROM CopyForceArchivePolicy"
				+ (StringUtils.isBlank(whereClause) ? "" : " WHERE " + whereClause) + " ORDER BY id";
		for (ArchivePolicy policy : jdbcTemplate.query(query, this::mapPolicy, whereArgs)) {
			policiesById.put(policy.getId(), policy);
		}
		if (!policiesById.isEmpty()) {
			jdbcTemplate.query("SELECT policyId, retentionDays, includedTables FROM CopyForceArchiveRetentionRule",
					new RetentionRuleRowHandler(this, policiesById));
		}
		return new ArrayList<ArchivePolicy>(policiesById.values());
	}

	public List<ArchivePolicy> getAllPolicies() {
		return findPolicies(null, null);
	}

	/**
	 * Returns the policy with the name, or null when there is none.
	 */
	public ArchivePolicy findByName(String name) {
		List<ArchivePolicy> policies = findPolicies("name=?", new Object[] { name });
		return policies.isEmpty() ? null : policies.get(0);
	}

	/**
	 * Inserts the policy and returns its generated id, which is also set on the policy.
	 */
	public Long create(ArchivePolicy policy) {
		GeneratedKeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(new PolicyInsertCreator(this, policy, new Timestamp(System.currentTimeMillis())), keyHolder);
		Map<String, Object> keys = keyHolder.getKeys();
		// PostgreSQL hands back every column of the new row, the other databases only the key.
		Number id = (Number) ((keys.size() == 1) ? keys.values().iterator().next() : keys.get("id"));
		policy.setId(id.longValue());
		return policy.getId();
	}

	/**
	 * Deletes the policy and everything keyed to it in one transaction, which is rolled back and
	 * the failure thrown when any delete fails.
	 */
	public void delete(ArchivePolicy policy) throws Exception {
		final PolicyDeleteCallback callback = new PolicyDeleteCallback(this, policy);
		Exception failure = new TransactionTemplate(new DataSourceTransactionManager(jdbcTemplate.getDataSource()))
				.execute(status -> {
					Exception ex = callback.doInTransaction(status);
					if (null != ex) {
						status.setRollbackOnly();
					}
					return ex;
				});
		if (null != failure) {
			throw failure;
		}
	}

	private ArchivePolicy mapPolicy(ResultSet rs, int rowNum) throws SQLException {
		ArchivePolicy policy = new ArchivePolicy();
		policy.setId(rs.getLong("id"));
		policy.setName(rs.getString("name"));
		policy.setDescription(rs.getString("description"));
		long filterId = rs.getLong("filterId");
		policy.setFilter(rs.wasNull() ? null : new ArchivePolicy.Filter(filterId));
		policy.setActive(rs.getBoolean("active"));
		policy.setArgument(rs.getString("argument"));
		policy.setArchiveAfterInsert(rs.getBoolean("archiveAfterInsert"));
		policy.setArchiveBeforeUpdate(rs.getBoolean("archiveBeforeUpdate"));
		policy.setArchiveAfterUpdate(rs.getBoolean("archiveAfterUpdate"));
		policy.setIncludeNullFields(rs.getBoolean("includeNullFields"));
		policy.setIncludeFormulaFields(rs.getBoolean("includeFormulaFields"));
		int retentionDays = rs.getInt("retentionDays");
		policy.setRetentionDays(rs.wasNull() ? null : retentionDays);
		int retentionVersions = rs.getInt("retentionVersions");
		policy.setRetentionVersions(rs.wasNull() ? null : retentionVersions);
		policy.setIncludedTables(split(rs.getString("includedTables")));
		policy.setExcludedTables(split(rs.getString("excludedTables")));
		policy.setExcludedReferenceFields(split(rs.getString("excludedReferenceFields")));
		return policy;
	}

	/**
	 * Splits a comma-joined list as PolicyInsertCreator stores it; NULL gives an empty list.
	 */
	private static List<String> split(String list) {
		return (null == list) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(list.split(",")));
	}
}
