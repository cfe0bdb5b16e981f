package com.zalroro.sfdc.copyforce.archive;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reads and maintains per-policy, per-table archive statistics, identifying tables by name token.
 */
public class PolicyStatDao {
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * Tokenized name utility object 
	 */
	NameTokenDao nameTokens;
	
	/**
	 * Initializes the Data Access Object with a data source. In general, it is better to use
	 * the constructor that requires a {@link JdbcTemplate} instance.
	 */
	@Deprecated
	public PolicyStatDao(DataSource dataSource) {
		this(new JdbcTemplate(dataSource));
	}

	/**
	 * Initializes the Data Access Object with a JdbcTemplate object.
	 * @param jdbcTemplate object than will handle all JDBC access.
	 */
	public PolicyStatDao(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
		nameTokens = NameTokenDao.getInstance(jdbcTemplate);
	}
	
	/**
	 * Retrieves a list of PolicyStat objects from the CopyForceArchivePolicyStat table matching the parameters passed.  
	 * @param whereClause specify a WHERE clause for the query.
	 * @param whereArgs if the whereClause parameter contains "?" characters then these which contain the values to be entered in as arguments.
	 * @return a list of PolicyStat objects that applies to the criteria of the WHERE clause.
	 */
	private List<PolicyStat> queryStats(String whereClause, Object[] whereArgs) {
		List<PolicyStat> stats = new ArrayList<PolicyStat>();
		String query; 
		
		// whereClause is inserted verbatim and only whereArgs are bound. A blank clause returns
		// every row.
		query = "SELECT policyId, tableNameToken , numRecords, firstArchiveDate, lastArchiveDate, lastRetentionRunDate, numRententionDeleted " +
				"FROM CopyForceArchivePolicyStat" + ((StringUtils.isBlank(whereClause)) ? "" : " WHERE " + whereClause);
		
		jdbcTemplate.query(query, whereArgs , new PolicyStatRowHandler(this, stats));
		
		return stats;
	}
	
	/**
	 * Returns a list of PolicyStat objects for the table names matching an existing archive for the policy object. 
	 * @param archivePolicy the archive policy to retrieve statistics for. 
	 * @return a list of PolicyStat objects for a particular policy with archived records.
	 */
	public List<PolicyStat> findStats(ArchivePolicy archivePolicy) {
		return queryStats("policyId=?", new Object[] { archivePolicy.getId()}); 
	}
	
	public PolicyStat findStat(ArchivePolicy archivePolicy, String tableName) {
		// A name without a token binds NULL, which equals nothing in SQL, so the result is null.
		Long tableNameToken = nameTokens.getToken(tableName);
		List<PolicyStat> stats = queryStats("policyId=? AND tableNameToken=?", new Object[] { archivePolicy.getId(), tableNameToken });
		return (stats.isEmpty()) ? null : stats.get(0);
	}
	
	public Map<String, Long> getTableNameTokens(ArchivePolicy archivePolicy) {
		// Keys are case-insensitive, so names that differ only by case keep the last token read.
		Map<String, Long> tableNameTokens = new TreeMap<String, Long>(String.CASE_INSENSITIVE_ORDER); 
		jdbcTemplate.query(
				"SELECT name, id FROM CopyForceArchiveNameToken " +
				"WHERE id IN (SELECT tableNameToken FROM CopyForceArchivePolicyStat WHERE policyId=?)",				
				new Object[] { archivePolicy.getId() }, 
				new NameTokenRowHandler(this, tableNameTokens));
		return tableNameTokens;
	}
	
	/**
	 * An insert sets both first and last archive date to now. An update changes only the count and
	 * last archive date, keeping firstArchiveDate. The existence check and the write are separate
	 * statements.
	 */
	private void upsertStat(Long policyId, Long tableNameToken, Integer recordCount) {
		Timestamp now = new TimestampConverter().toTimestamp(new Date());
		
		if (jdbcTemplate.queryForList("SELECT 1 FROM CopyForceArchivePolicyStat WHERE policyId=? and tableNameToken=?", 
				new Object[] { policyId, tableNameToken }, Integer.class).isEmpty()) {
			jdbcTemplate.update("INSERT INTO CopyForceArchivePolicyStat( policyId, tableNameToken, numRecords, firstArchiveDate, lastArchiveDate ) VALUES(?,?,?,?,?)",
				new Object[] {	policyId, tableNameToken, recordCount, now, now });
		} else {
			jdbcTemplate.update("UPDATE CopyForceArchivePolicyStat SET numRecords=?, lastArchiveDate=? WHERE policyId=? AND tableNameToken=?",
					new Object[] {	recordCount, now, policyId, tableNameToken });			
		}		
	}
	

	
	/**
	 * Creates zero-count rows for tokens that have no stat row yet and leaves existing rows
	 * untouched.
	 */
	void ensureStats(Long policyId, Collection<Long> tableNameTokens) {
		
		Timestamp now = new TimestampConverter().toTimestamp(new Date());
		
		// Check and insert in batches of 500 to keep the IN list small.
		for(List<Long> batch: ListUtils.partition(new ArrayList<Long>(tableNameTokens), 500)) {
			
			// Tokens are Longs, so the joined IN list holds only digits and commas, e.g.
			// "12,15,40".
			List<Long> persistedTableNameTokens = jdbcTemplate.queryForList(
					"SELECT tableNameToken FROM CopyForceArchivePolicyStat WHERE policyId=? AND tableNameToken IN (" + StringUtils.join(batch, ",") + ")",
					new Object[] { policyId },
					Long.class);
			
			// Equal counts mean every token in the batch already has a row. Duplicate tokens make
			// the counts differ, but then only the set difference is inserted.
			if (batch.size() == persistedTableNameTokens.size()) {				
				continue;
			}
			
			for(Long tableNameToken: SetUtils.difference(new HashSet<Long>(batch), new HashSet<Long>(persistedTableNameTokens))) {
				jdbcTemplate.update("INSERT INTO CopyForceArchivePolicyStat( policyId, tableNameToken, numRecords, firstArchiveDate, lastArchiveDate ) VALUES(?,?,?,?,?)",
						new Object[] {	policyId, tableNameToken, 0, now, now });							
			}
			
		}
	}
	/**
	 * Call to update the number of archived record for a particular table in the case when we are updating an existing archive. 
	 * We need to also update the last archive date as well.
	 */
	public void updateRecordCount(ArchivePolicy archivePolicy, String tableName) {
		try {
			Long tableNameToken = nameTokens.getToken(tableName);
			Long policyId = archivePolicy.getId();
			
			// A name that was never tokenized fails here rather than writing a null key.
			if (null == tableNameToken) {
				throw new Exception("Internal Error: Archive has not tokenized name '" + tableName + "' in record stats calculations");
			}
			
			// The count is recomputed from CopyForceArchiveRecord, not incremented, so repeated
			// calls give the same result.
			upsertStat(
				policyId,
				tableNameToken,
				jdbcTemplate.queryForObject(
					"SELECT COUNT(*) FROM CopyForceArchiveRecord WHERE policyId=? AND tableNameToken=?", 
					Integer.class, 
					new Object[] { policyId, tableNameToken }));
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Recalculates the number of archived records per table for a particular policy
	 */
	public void refreshRecordStats(ArchivePolicy archivePolicy) {
		String query;
		Map<Long, Integer> tableNameTokens;
		
		// Tables whose records are all gone produce no group, so their stat rows keep the old
		// count.
		query = "SELECT tableNameToken, COUNT(*) FROM CopyForceArchiveRecord WHERE policyId=? GROUP BY tableNameToken";
		tableNameTokens = new HashMap<Long, Integer>();
		jdbcTemplate.query(query,
			new Object[] { archivePolicy.getId() },
			new TableCountRowHandler(this, tableNameTokens));
		for(Map.Entry<Long, Integer> tableNameTokenInfo: tableNameTokens.entrySet()) {
			upsertStat(archivePolicy.getId(), tableNameTokenInfo.getKey(), tableNameTokenInfo.getValue());
		}
	}
	
	public void refreshAllStats() {
		PolicyDao policyDao;
		policyDao = new PolicyDao(jdbcTemplate);
		// Refreshes every policy that getAllPolicies returns.
		for(ArchivePolicy ap: policyDao.getAllPolicies()) {
			refreshRecordStats(ap);
		}
	}
	
	/**
	 * Records the date of a retention run and the number of records it deleted
	 * for a table of the policy.
	 */
	public void recordRetentionRun(ArchivePolicy archivePolicy, String sourceTable, int numDeleted) {
		try {
			Long tableNameToken = nameTokens.getToken(sourceTable);
			Long policyId = archivePolicy.getId();
			
			if (null == tableNameToken) {
				throw new Exception("Internal Error: Archive has not tokenized name '" + sourceTable + "' in record retention recording");
			}
			Timestamp now = new TimestampConverter().toTimestamp(new Date());
			
			// This only updates. If the table has no stat row, nothing is recorded. numDeleted
			// replaces the previous run's value rather than adding to it.
			jdbcTemplate.update(
					"UPDATE CopyForceArchivePolicyStat SET lastRetentionRunDate=?, numRententionDeleted=? WHERE policyId=? AND tableNameToken=?",
					new Object[] {	now, new Integer(numDeleted), policyId, tableNameToken });
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}				
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
