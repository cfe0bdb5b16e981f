package com.zalroro.sfdc.copyforce.archive.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatch;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.archive.DefaultArchiveControl;
import com.zalroro.sfdc.copyforce.archive.IArchiveFilter;

class ArchiveFiltersTest {

	/**
	 * Copy tables of Account: 001A Old (January), 001B deleted (February), 001C Acme (March); and
	 * Contact: 003A of 001A, 003B and the deleted 003C of 001C.
	 */
	static JdbcTemplate copyDb(String name) {
		JdbcTemplate jt = new JdbcTemplate(new SingleConnectionDataSource("jdbc:h2:mem:" + name, "sa", "", true));
		jt.execute("CREATE TABLE Account (Id VARCHAR(18), Name VARCHAR(80), IsDeleted BOOLEAN, SystemModstamp TIMESTAMP)");
		jt.update("INSERT INTO Account VALUES ('001A', 'Old', FALSE, '2024-01-10 00:00:00'),"
				+ " ('001B', NULL, TRUE, '2024-02-10 00:00:00'), ('001C', 'Acme', FALSE, '2024-03-10 00:00:00')");
		jt.execute("CREATE TABLE Contact (Id VARCHAR(18), AccountId VARCHAR(18), IsDeleted BOOLEAN, SystemModstamp TIMESTAMP)");
		jt.update("INSERT INTO Contact VALUES ('003A', '001A', FALSE, '2024-01-10 00:00:00'),"
				+ " ('003B', '001C', FALSE, '2024-03-10 00:00:00'), ('003C', '001C', TRUE, '2024-03-10 00:00:00')");
		return jt;
	}

	private static Set<String> matches(IArchiveFilter filter, ArchiveRequest request) {
		return new TreeSet<String>(filter.findMatches(request, new DefaultArchiveControl()));
	}

	@Test
	void recordFiltersFindTheRightIds() {
		JdbcTemplate jt = copyDb("filters");
		ArchiveRequest request = new ArchiveRequest(jt, null, "Account");
		request.setBatchSize(2);

		assertEquals(Set.of("001A", "001B", "001C"), matches(new AllChangesRecordFilter(null), request));
		assertEquals(Set.of("001B"), matches(new DeletedRecordFilter(null), request));
		assertEquals(Set.of(), matches(new NoChangesRecordFilter(null), request));
		String expression = "<RecordFilter><Condition field='Name' operator='EQUALS' value='Acme'/></RecordFilter>";
		assertEquals(Set.of("001C"), matches(new ColumnExpressionRecordFilter(expression), request));
		assertEquals(Set.of(), matches(new ColumnExpressionRecordFilter("<RecordFilter"), request));
		assertEquals(Set.of("001A", "001C"), matches(new SQLPredicateRecordFilter("Name IS NOT NULL"), request));

		request.setStartDate(Timestamp.valueOf("2024-02-01 00:00:00"));
		assertEquals(Set.of("001B", "001C"), matches(new AllChangesRecordFilter(null), request));
		assertEquals(Set.of("001C"), matches(new SQLPredicateRecordFilter("Name IS NOT NULL"), request));
		request.setEndDate(Timestamp.valueOf("2024-02-28 00:00:00"));
		assertEquals(Set.of("001B"), matches(new AllChangesRecordFilter(null), request));

		// Among given ids
		assertEquals(List.of("001C"), new SQLPredicateRecordFilter("Name IS NOT NULL").findMatches(jt, "Account", Arrays.asList("001B", "001C")));
		assertTrue(new DeletedRecordFilter(null).isMatch(jt, "Account", "001B"));
		assertFalse(new DeletedRecordFilter(null).isMatch(jt, "Account", "001C"));
		assertEquals(List.of(), new AllChangesRecordFilter(null).findMatches(jt, "Lead", Arrays.asList("00QA")));

		// Into a field filter, which also names an object that had no matches
		ArchiveBatch batch = new ArchiveBatch();
		new NoChangesRecordFilter(null).findDeepMatches(new ArchiveRequest(jt, null, "Contact"), batch, new DefaultArchiveControl());
		new DeletedRecordFilter(null).findDeepMatches(new ArchiveRequest(jt, null, "Account"), batch, new DefaultArchiveControl());
		assertEquals(List.of("Contact", "Account"), new ArrayList<String>(batch.getObjectNames()));
		assertEquals(List.of(List.of("001B")), batch.batches("Account", 10));
	}

	@Test
	void cancelStopsAfterTheBatchInHand() {
		JdbcTemplate jt = copyDb("cancel");
		for (IArchiveFilter filter : new IArchiveFilter[] { new AllChangesRecordFilter(null), new SQLPredicateRecordFilter(null) }) {
			ArchiveRequest request = new ArchiveRequest(jt, null, "Account");
			request.setBatchSize(1);
			List<String> found = new ArrayList<String>();
			DefaultArchiveControl control = new DefaultArchiveControl() {
				@Override
				public boolean isCancelled() {
					return !found.isEmpty();
				}
			};
			filter.findDeepMatches(request, (r, batch, c) -> found.addAll(batch.batches("Account", 10).get(0)), control);
			assertEquals(List.of("001A"), found);
		}
	}
}
