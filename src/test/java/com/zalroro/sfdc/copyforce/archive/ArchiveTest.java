/*
 * Exercises the archive layer against an in-memory H2 database built from the archive schema
 * script. The tests cover ArchivePolicyService lookups and retention queries, PolicyStatDao
 * statistics upkeep, PolicyDao create and delete of a policy with its dependent rows, and
 * TableMatcher matching. Each test passes its own database name to archiveDb, so no rows are
 * shared between tests. The literal policy, token and record ids used throughout rely on the
 * tables numbering rows in insert order.
 */
package com.zalroro.sfdc.copyforce.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

class ArchiveTest {

	/**
	 * An H2 database with the shipped archive schema, two tokens (1 Account, 2 Contact) and
	 * policies: 1 archives inserts of Account and Contact, kept 30 days, Contact 5 days by rule, 2
	 * versions; 2 archives updates of Acc.* but AccountHistory; 3 is inactive.
	 */
	private static JdbcTemplate archiveDb(String name) {
		// The final true suppresses close, so the single H2 connection, and with it the in-memory
		// database, stays open across every JdbcTemplate call instead of vanishing between
		// statements.
		SingleConnectionDataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:" + name, "sa", "", true);
		new ResourceDatabasePopulator(new ClassPathResource("com/zalroro/sfdc/copyforce/archive/ArchiveSchema.sql")).execute(ds);
		JdbcTemplate jt = new JdbcTemplate(ds);
		jt.update("INSERT INTO CopyForceArchiveNameToken (name) VALUES ('Account'), ('Contact')");
		jt.update("INSERT INTO CopyForceArchivePolicy (name, active, archiveAfterInsert, archiveBeforeUpdate, archiveAfterUpdate,"
				+ " retentionDays, retentionVersions, includedTables, excludedTables) VALUES"
				+ " ('Inserts', TRUE, TRUE, FALSE, FALSE, 30, 2, 'Account,Contact', NULL),"
				+ " ('Updates', TRUE, FALSE, TRUE, TRUE, NULL, NULL, 'Acc.*', 'AccountHistory'),"
				+ " ('Off', FALSE, TRUE, TRUE, TRUE, 1, 1, '.*', NULL)");
		// This insert has no column list, so it depends on the column order in the schema script.
		jt.update("INSERT INTO CopyForceArchiveRetentionRule VALUES (1, 5, 'Contact')");
		return jt;
	}

	private static Timestamp daysAgo(int days) {
		// The long literal keeps the product in long range: daysAgo(40) subtracts 40 * 86400000 =
		// 3456000000 ms, which is more than an int can hold.
		return new Timestamp(System.currentTimeMillis() - days * 86400000L);
	}

	/**
	 * Inserts one archive record stamped the given number of days back; the comments on the calls
	 * below give the record id each insert receives.
	 */
	private static void record(JdbcTemplate jt, long policy, long token, String sfId, int daysAgo) {
		jt.update("INSERT INTO CopyForceArchiveRecord (policyId, tableNameToken, salesforceId, archivedDate) VALUES (?,?,?,?)",
				policy, token, sfId, daysAgo(daysAgo));
	}

	@Test
	void policyServiceFindsPoliciesRetentionAndRecordIds() {
		JdbcTemplate jt = archiveDb("service");
		jt.execute("CREATE TABLE Account (Id VARCHAR(18), SystemModstamp TIMESTAMP)");
		jt.execute("CREATE TABLE Contact (Id VARCHAR(18), Name VARCHAR(80))");
		record(jt, 1, 1, "001A", 40); // 1, expired
		record(jt, 1, 1, "001A", 20); // 2
		record(jt, 1, 1, "001A", 1); // 3, the newest of three versions
		record(jt, 1, 2, "003A", 10); // 4, expired by the Contact rule
		record(jt, 2, 1, "001A", 90); // 5, another policy
		jt.update("INSERT INTO CopyForceArchivePolicyStat (policyId, tableNameToken) VALUES (1, 1), (1, 2)");

		ArchivePolicyService service = new ArchivePolicyService(jt);
		List<ArchivePolicy> policies = service.getPolicies();
		// Three policies are inserted but two come back, leaving out the inactive Off policy; the
		// equality checks below show that Inserts comes first.
		assertEquals(2, policies.size());
		ArchivePolicy inserts = policies.get(0), updates = policies.get(1);
		// The lookup 'account' finds Inserts, so table names match regardless of case.
		// findDeletePolicies also returns Updates, whose row sets only the update flags.
		assertEquals(List.of(inserts), service.findInsertPolicies("account"));
		assertEquals(List.of(updates), service.findUpdatePolicies("Account"));
		assertEquals(List.of(updates), service.findDeletePolicies("Account"));
		// AccountHistory matches Acc.* but is listed in excludedTables, and the exclusion wins.
		assertEquals(List.of(), service.findUpdatePolicies("AccountHistory"));

		// A retention rule overrides the policy default for its table, giving Contact 5 days
		// instead of 30. Updates matches Account but has no retentionDays, and it is absent from
		// the map.
		assertEquals(Map.of(inserts, 5), service.getPolicyCounts("Contact"));
		assertEquals(Map.of(inserts, 30), service.getPolicyCounts("Account"));

		// Contact has no date field
		assertEquals(List.of("ACCOUNT"), service.findArchivableObjects(inserts).stream().map(o -> o.getName()).toList());

		// With 0, record 1 (40 days, past 30) and record 4 (10 days, past Contact's 5) expire,
		// while records 2 and 3 are newer and record 5 belongs to policy 2. Passing 1 drops record
		// 4, the only version of 003A, but keeps record 1, the oldest of three versions of 001A.
		assertEquals(Set.of(1L, 4L), service.findRetentionExpiredIds(inserts, 0));
		assertEquals(Set.of(1L), service.findRetentionExpiredIds(inserts, 1));
		assertEquals(Set.of(1L), service.findRecordIdsBySalesforceIds(inserts, Arrays.asList("001A", "003A")));
	}

	@Test
	void statisticsAreRefreshedUpdatedEnsuredAndRecordRetention() {
		JdbcTemplate jt = archiveDb("stats");
		// Loads the Inserts row seeded by archiveDb, giving the policy the stat DAO methods key
		// on.
		ArchivePolicy inserts = new PolicyDao(jt).findByName("Inserts");
		record(jt, 1, 1, "001A", 3);
		record(jt, 1, 1, "001B", 3);
		PolicyStatDao dao = new PolicyStatDao(jt);

		// The stat row is built from CopyForceArchiveRecord, with two Account records giving a
		// count of 2. No retention run has been recorded yet, so its date is null.
		dao.refreshRecordStats(inserts);
		PolicyStat account = dao.findStat(inserts, "Account");
		assertEquals("Account", account.getTableName());
		assertEquals(2, account.getNumRecords());
		assertNull(account.getLastRetentionRunDate());

		record(jt, 1, 1, "001C", 0);
		// Recounts one table after the third record is added, and the first archive date stays as
		// first stored.
		dao.updateRecordCount(inserts, "Account");
		assertEquals(3, dao.findStat(inserts, "Account").getNumRecords());
		assertEquals(account.getFirstArchiveDate(), dao.findStat(inserts, "Account").getFirstArchiveDate());

		// Adds a zero-count row for token 2 (Contact) and leaves the existing Account count of 3
		// untouched.
		dao.ensureStats(1L, Arrays.asList(1L, 2L));
		assertEquals(0, dao.findStat(inserts, "Contact").getNumRecords());
		assertEquals(3, dao.findStat(inserts, "Account").getNumRecords());
		assertEquals(Set.of("Account", "Contact"), dao.getTableNameTokens(inserts).keySet());

		// Stores the run date together with the number of records the run deleted.
		dao.recordRetentionRun(inserts, "Account", 7);
		assertNotNull(dao.findStat(inserts, "Account").getLastRetentionRunDate());
		assertEquals(7, dao.findStat(inserts, "Account").getNumRetentionDeleted());
		assertEquals(2, dao.findStats(inserts).size());
		// Lead has no name token, and the call throws.
		assertThrows(Exception.class, () -> dao.updateRecordCount(inserts, "Lead"));
	}

	@Test
	void policyIsCreatedAndDeletedWithEverythingKeyedToIt() throws Exception {
		JdbcTemplate jt = archiveDb("create");
		PolicyDao dao = new PolicyDao(jt);
		ArchivePolicy policy = new ArchivePolicy();
		policy.setName("Snapshots");
		// Only the filter's id is stored, and the policy reads back with a filter holding id 9.
		policy.setFilter(new ArchivePolicy.Filter(9L));
		policy.setArchiveAfterUpdate(true);
		policy.setIncludedTables(Arrays.asList("Account", "Op.*"));
		// create returns the new policy's id, which keys the records, rule and stats added below.
		long id = dao.create(policy);

		ArchivePolicy read = dao.findByName("Snapshots");
		assertEquals(id, read.getId());
		assertEquals(9L, read.getFilter().getId());
		assertTrue(read.isArchiveAfterUpdate());
		// Included tables are treated as regular expressions, so Op.* covers Opportunity;
		// retentionDays was never set and reads back as null.
		assertTrue(read.includesTable("Opportunity"));
		assertNull(read.getRetentionDays());

		// Record 1 belongs to the new policy and record 2 to policy 1. Both get relation and data
		// rows, so the delete has to pick out the new policy's rows by id.
		record(jt, id, 1, "001A", 0);
		record(jt, 1, 1, "001A", 0);
		for (long recordId : new long[] { 1, 2 }) {
			jt.update("INSERT INTO CopyForceArchiveRecordRelat VALUES (?)", recordId);
			jt.update("INSERT INTO CopyForceArchiveData VALUES (?, 'e30=')", recordId);
		}
		jt.update("INSERT INTO CopyForceArchiveRetentionRule VALUES (?, 1, 'Account')", id);
		jt.update("INSERT INTO CopyForceArchivePolicyStat (policyId, tableNameToken) VALUES (?, 1), (1, 1)", id);

		// A failing delete leaves everything in place
		jt.execute("ALTER TABLE CopyForceArchivePolicyStat RENAME TO Renamed");
		// With the stat table renamed, delete fails on it; the data count of 2 that follows shows
		// no data row was removed.
		assertThrows(Exception.class, () -> dao.delete(read));
		jt.execute("ALTER TABLE Renamed RENAME TO CopyForceArchivePolicyStat");
		assertEquals(2, jt.queryForObject("SELECT COUNT(*) FROM CopyForceArchiveData", Integer.class));

		dao.delete(read);
		assertNull(dao.findByName("Snapshots"));
		// After a successful delete, each dependent table keeps exactly the row owned by policy 1,
		// so rows are removed by policy and not wholesale.
		for (String table : new String[] { "ArchiveData", "ArchiveRecordRelat", "ArchiveRecord", "ArchiveRetentionRule", "ArchivePolicyStat" }) {
			assertEquals(1, jt.queryForObject("SELECT COUNT(*) FROM CopyForce" + table, Integer.class), table);
		}
	}

	@Test
	void tableMatcherMatchesNamesAndPatternsAndDropsABadPattern() {
		// The list mixes a plain name, a regex, the invalid regex '[' and a blank entry, and
		// getAllNames shows that only the first two are kept.
		TableMatcher matcher = new TableMatcher(7, Arrays.asList("Account", "Sales_.*", "[", " "));
		// Both plain names and patterns match regardless of case.
		assertTrue(matcher.matches2("ACCOUNT"));
		assertTrue(matcher.matches2("sales_order__c"));
		assertFalse(matcher.matches2("Contact"));
		// The dropped '[' is not kept as a literal name either, so it matches nothing.
		assertFalse(matcher.matches2("["));
		assertEquals(List.of("Account", "Sales_.*"), List.copyOf(matcher.getAllNames()));
		assertEquals(List.of("Sales_.*"), List.copyOf(matcher.getPatternNames()));
		// The first constructor argument comes back as the retention days.
		assertEquals(7, matcher.getRetentionDays());
	}
}
