/*
 * Exercises ConnectionSupport, DatabaseMetadata and SqlDialect against in-memory H2 tables, and
 * checks the SQL text SqlDialect builds for other vendors without connecting to them. The first
 * test covers detection, case-insensitive table and column lookup, metadata values and min/max
 * queries, including the null result for no rows. The second checks how wrapWithLimit rewrites a
 * query and where it puts the limit value in the parameter list. The third checks which inputs the
 * boolean-to-varchar cast accepts.
 */
package com.zalroro.sfdc.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

class DatabaseDialectTest {

	private static JdbcTemplate h2(String name) {
		// suppressClose keeps the single connection, and so the in-memory database, open for the
		// whole test.
		return new JdbcTemplate(new SingleConnectionDataSource("jdbc:h2:mem:" + name, "sa", "", true));
	}

	@Test
	void detectsH2AndReadsItsMetadataAndTables() {
		JdbcTemplate jt = h2("dialect");
		jt.execute("CREATE TABLE Account (Id VARCHAR(18), Amount INTEGER)");
		jt.execute("CREATE TABLE Empty (Id VARCHAR(18), Amount INTEGER)");
		// The NULL amount is ignored by max and min, which gives 9 and 5.
		jt.update("INSERT INTO Account VALUES ('a', 5), ('b', 9), ('c', NULL)");

		assertEquals(DatabaseType.H2, DatabaseType.fromJdbcTemplate(jt));
		ConnectionSupport support = ConnectionSupport.getInstance();
		// Table and column names match whatever their case: account, amount.
		assertTrue(support.tableExists(jt, "account"));
		assertFalse(support.tableExists(jt, "Contact"));
		assertTrue(support.columnExists(jt, "Account", "amount"));
		assertFalse(support.columnExists(jt, "Account", "Name"));

		DatabaseMetadata metadata = new DatabaseMetadata(jt);
		// For H2 the metadata gives NCLOB, case-sensitive compares and the upper-case user SA.
		assertEquals("NCLOB", metadata.getClobType());
		assertFalse(metadata.isCaseInsensitiveCompare());
		assertEquals("SA", metadata.getCurrentUser());

		SqlDialect dialect = SqlDialect.getInstance();
		Set<String> found = dialect.findExistingTables(jt, Arrays.asList("Account", "Contact"));
		// Only names that exist come back, in the spelling the caller passed.
		assertEquals(Set.of("Account"), found);
		assertEquals(9, dialect.queryMax(jt, "Account", "Amount", Integer.class));
		assertEquals(5, dialect.queryMin(jt, "Account", "Amount", Integer.class));
		// No row on an empty table gives null, not an error
		assertNull(dialect.queryMax(jt, "Empty", "Amount", Integer.class));
		// This overload adds a WHERE condition that matches no row, so it too gives null.
		assertNull(dialect.queryMin(jt, "Empty", "Amount", "Id = 'x'", Integer.class));
	}

	@Test
	void wrapsWithTheLimitOfEachVendor() {
		SqlDialect dialect = SqlDialect.getInstance();
		// Mutable, because wrapWithLimit adds the limit value to the caller's parameter list.
		List<Object> values = new ArrayList<Object>(List.of("x"));
		assertEquals("SELECT TOP ( ? ) Id FROM T WHERE a=?", dialect.wrapWithLimit(DatabaseType.SQLServer, "SELECT Id FROM T WHERE a=?", values, 5));
		// SQL Server's TOP comes first in the statement, so 5 is inserted before "x".
		assertEquals(List.of(5, "x"), values);
		values.clear();
		assertEquals("SELECT * FROM (SELECT Id FROM T) WHERE ROWNUM <= ?", dialect.wrapWithLimit(DatabaseType.Oracle, "SELECT Id FROM T", values, 5));
		assertEquals("SELECT Id FROM T LIMIT ?", dialect.wrapWithLimit(DatabaseType.H2, "SELECT Id FROM T", values, 5));
		// Oracle's ROWNUM and H2's LIMIT both come last, so each appends a 5: [5, 5].
		assertEquals(List.of(5, 5), values);
		// An unknown vendor gives an empty string.
		assertEquals("", dialect.wrapWithLimit(DatabaseType.Unknown, "SELECT Id FROM T", values, 5));
		// Anything but a SELECT is rejected.
		assertThrows(Exception.class, () -> dialect.wrapWithLimit(DatabaseType.H2, "DELETE FROM T", values, 5));
	}

	@Test
	void castsBooleansOnlyForKnownVendors() throws Exception {
		SqlDialect dialect = SqlDialect.getInstance();
		assertEquals("CASE WHEN f=true THEN 'true' ELSE 'false' END", dialect.makeCastBooleanToVarcharSql(DatabaseType.PostgreSQL, "f"));
		// A null column, a null type, or a vendor without a cast form such as H2 each throws.
		assertThrows(Exception.class, () -> dialect.makeCastBooleanToVarcharSql(DatabaseType.PostgreSQL, null));
		assertThrows(Exception.class, () -> dialect.makeCastBooleanToVarcharSql(null, "f"));
		assertThrows(Exception.class, () -> dialect.makeCastBooleanToVarcharSql(DatabaseType.H2, "f"));
	}
}
