package com.zalroro.sfdc.copyforce.archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import com.zalroro.sfdc.connect.ConnectionSupport;
import com.zalroro.sfdc.connect.DatabaseType;
import com.zalroro.sfdc.copyforce.metadata.MetadataRegistry;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;
import com.zalroro.sfdc.partner.LoginManager;

/**
 * ArchivePolicyService tells the application what it should do with a particular 
 * record when it is deleted, updated or inserted. In addition, it provides clients
 * with the ability to get a list of archivable tables in the system. 
 */
public class ArchivePolicyService {	
	private PolicyDao policyDao;
	private List<ArchivePolicy> policies;
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * Constructs the archive policy service specifying the data source in which
	 * the archive policies reside in and will execute queries on. It is generally
	 * better to use the constructor that takes a {@link JdbcTemplate}.
	 * @param dataSource the data source to load archive policies from.
	 */
	@Deprecated
	public ArchivePolicyService(DataSource dataSource) {
		this(new JdbcTemplate(dataSource));
	}
	
	/**
	 * Constructs the archive policy service with an existing Spring JdbcTemplate object
	 * and loads the active policies.
	 * @param jdbcTemplate the Spring JdbcTemplate object to load archive policies from.
	 */
	public ArchivePolicyService(JdbcTemplate jdbcTemplate) {
		// Loads only active policies, and only once. Policies activated or changed later are not
		// seen by this instance.
		this.jdbcTemplate = jdbcTemplate;
		policyDao = new PolicyDao(jdbcTemplate);
		policies = policyDao.findPolicies("active=?", new Object[] { true });
	}
	
	/**
	 * Filters policies based on an object metadata name and policy predicate.  
	 */
	private List<ArchivePolicy> filterPolicies(String tableName, PolicyPredicate predicate) {
		// The predicate is checked before includesTable. The result keeps the order of the loaded
		// policies.
		List<ArchivePolicy> filteredPolicies = new ArrayList<ArchivePolicy>();
		for(ArchivePolicy allPolicy: policies) {
			if (!predicate.matches(allPolicy)) {
				continue;
			}
			if (allPolicy.includesTable(tableName)) {
				filteredPolicies.add(allPolicy);
			}			
		}		
		return filteredPolicies;
	}
	
	public List<ArchivePolicy> findInsertPolicies(String tableName) {
		return filterPolicies(tableName, new PolicyFlagPredicate(this));		
	}
	
	public List<ArchivePolicy> findUpdatePolicies(String tableName) {
		return filterPolicies(tableName, new UpdatePolicyPredicate(this));		
	}
	
	public List<ArchivePolicy> findDeletePolicies(String tableName) {
		return filterPolicies(tableName, new DeletePolicyPredicate(this));
	}
	
	/**
	 * Values are the retention days for the table. Policies with no value, or one that is zero or
	 * negative, are left out.
	 */
	public Map<ArchivePolicy, Integer> getPolicyCounts(String tableName) {
		Map<ArchivePolicy, Integer> counts = new HashMap<ArchivePolicy, Integer>();
		
		for(ArchivePolicy policy: policies) {
			Integer count = policy.getRetentionDaysForTable(tableName);
			if (null != count && count>0) {
				counts.put(policy, count);
			}
		}
		
		return counts;		
	}
	
	/**
	 * A table qualifies when the policy includes it, its copy table exists with an Id column, and
	 * its metadata has at least one of LoginManager.dateFields.
	 */
	public List<ObjectMetadata> findArchivableObjects(ArchivePolicy archivePolicy) {
		List<ObjectMetadata> archivableObjects = new ArrayList<ObjectMetadata>();
		MetadataRegistry registry;
		ConnectionSupport connector;
		List<String> qualifyingTables;
		Iterator<String> iter;
		List<String> dateFields = Arrays.asList(LoginManager.dateFields);
		
		registry = MetadataRegistry.getInstance();
		connector = ConnectionSupport.getInstance();
		qualifyingTables = new ArrayList<String>();
		
		iter = registry.getTableNames(jdbcTemplate.getDataSource()).iterator();
		while(iter.hasNext()) {
			String table = iter.next();
			if (archivePolicy.includesTable(table)) {
				qualifyingTables.add(table);
			}
		}
		
		// Loads metadata for all qualifying tables in one call before the per-table getMetadata
		// lookups.
		registry.loadObjects(jdbcTemplate.getDataSource(), qualifyingTables);
		
		iter = qualifyingTables.iterator();
		while(iter.hasNext()) {
			String table = iter.next();
			ObjectMetadata om = registry.getMetadata(jdbcTemplate.getDataSource(), table);
			
			// The checks use the copy name from the metadata, not the registry table name.
			if (!connector.tableExists(jdbcTemplate, om.getCopyForceName())) {
				continue;
			}
			
			// We require the existence of the Id field for any object we archive.
			if (!connector.columnExists(jdbcTemplate, om.getCopyForceName(), "Id")) {
				continue;
			}
			
			// We require the existence of at least one date field
			boolean dateFieldIsFound = false;
			for(String dateField: dateFields) {
				if (null != om.findField(dateField)) {
					dateFieldIsFound = true;
					break;
				}
			}
			
			if (dateFieldIsFound) {
				archivableObjects.add(om);
			}
		}		
		
		return archivableObjects;
	}
	
	/**
	 * Returns ids of one table's archive records archived more than archiveDays ago, sorted and
	 * without duplicates. An archiveLimit of zero or less means no limit.
	 */
	public Set<Long> findRecordIdsOlderThan(ArchivePolicy archivePolicy, Long tableNameToken, int archiveDays, int archiveLimit) {
		TreeSet<Long> recordIds;
		String query;
		
		recordIds = new TreeSet<Long>();
		
		// Zero or negative days select nothing rather than everything.
		if (0 >= archiveDays) {
			return recordIds;
		}
		
		// Compute the date before which archived records are selected
		Calendar expirationDate = Calendar.getInstance();
		// E.g. archiveDays 30 on the 31st gives the 1st at the current time of day; only records
		// archived before that instant qualify.
		expirationDate.add(Calendar.DATE, -1 * archiveDays);
		
		query = "SELECT Id FROM CopyForceArchiveRecord " +
				"WHERE policyId=? AND tableNameToken=? " +
				"AND archivedDate<?";
		
		if (archiveLimit > 0) {
			switch(DatabaseType.fromJdbcTemplate(jdbcTemplate)) {
			case SQLServer:
				// Keeps everything after "SELECT", giving "SELECT TOP (100)  Id FROM ...".
				query = "SELECT TOP (" + archiveLimit + ") " + query.substring("SELECT".length()); 
				break;
			case Oracle:
				// The query is wrapped so that ROWNUM caps the row count.
				query = "SELECT * FROM (" + query + ") WHERE ROWNUM<=" + archiveLimit;
				break;
			default:
				// Every other database type gets a LIMIT clause.
				query = query + " LIMIT " + archiveLimit;
				break;
			}
		}
		
		// Get all of the archive records for a particular table where the archive
		// date is older than the expiration date computed above.
		recordIds.addAll(jdbcTemplate.queryForList(
				query,
				new Object[] { archivePolicy.getId(), tableNameToken, expirationDate.getTime() },
				Long.class));
		return recordIds;		
	}
	
	public Set<Long> findRecordIdsForTable(ArchivePolicy archivePolicy, String tableName, int archiveDays, int archiveLimit) {
		Long tableNameToken = NameTokenDao.getInstance(jdbcTemplate).getToken(tableName);
		return findRecordIdsOlderThan(archivePolicy, tableNameToken, archiveDays, archiveLimit);
	}
	
	/**
	 * The limit applies to each table query separately, so the union can exceed it. For example,
	 * limit 100 with 60 and 70 ids from two tables gives 130 before the loop stops.
	 */
	public Set<Long> findRetentionExpiredIds(ArchivePolicy archivePolicy, int archiveLimit) {
		TreeSet<Long> recordIds;
		PolicyStatDao statDao;
		Map<String, Long> tableNameTokens;
		
		recordIds = new TreeSet<Long>(); 
		
		statDao = new PolicyStatDao(jdbcTemplate);
		tableNameTokens = statDao.getTableNameTokens(archivePolicy);

		if (tableNameTokens.isEmpty()) {
			return recordIds;
		}
		// Only tables with a stat row for the policy are considered. Tables without positive
		// retention days are skipped.
		for(Map.Entry<String, Long> tableNameTokenInfo: tableNameTokens.entrySet()) {
			Integer archiveDays = archivePolicy.getRetentionDaysForTable(tableNameTokenInfo.getKey());
			if (null == archiveDays || 0 >= archiveDays) {
				continue;
			}
			recordIds.addAll(findRecordIdsForTable(archivePolicy, tableNameTokenInfo.getKey(), archiveDays, archiveLimit));
			if (archiveLimit > 0 && recordIds.size() >= archiveLimit) {
				break;
			}
		}
		return recordIds;
	}
	
	/**
	 * Looks up archive record ids of this policy for the given Salesforce ids. An empty id list
	 * yields an empty set.
	 */
	public Set<Long> findRecordIdsBySalesforceIds(ArchivePolicy archivePolicy, List<String> salesforceIds) {
		TreeSet<Long> recordIds = new TreeSet<Long>();
		
		if (null == archivePolicy.getRetentionVersions() || 0 >= archivePolicy.getRetentionVersions()){			
			// If there are no versions then we have nothing to retrieve, return the empty set
			return recordIds;
		}
		
		int maxVersions = archivePolicy.getRetentionVersions();
		
		// Batches of 200 keep the number of IN parameters bounded.
		for(List<String> idList: ListUtils.partition(salesforceIds, 200)) {
			// The ordering groups each salesforceId's versions together, oldest first, for the
			// collector.
			String query =
				"SELECT id, salesforceId FROM CopyForceArchiveRecord " + 
				"WHERE policyId=" + archivePolicy.getId() + " " +
				"AND salesforceId IN (" + StringUtils.repeat("?", ",", idList.size()) + ") " +
				"ORDER BY salesforceId ASC, archivedDate ASC";
			jdbcTemplate.query(query, idList.toArray(), new RecordIdCollector(this, maxVersions, recordIds));			
		}

		return recordIds;
	}
	
	/**
	 * Returns the live list, so changes to it affect later matching.
	 */
	public List<ArchivePolicy> getPolicies() {
		return policies;
	}
}
