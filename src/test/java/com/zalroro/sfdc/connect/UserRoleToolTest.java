/*
 * Creates a user and two roles in an in-memory H2 database, grants one role to SA, and checks the
 * users, the roles and the connected user's roles that UserRoleTool finds.
 */
package com.zalroro.sfdc.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

class UserRoleToolTest {

	@Test
	void findsUsersAndRolesOfH2ThroughTheShippedQueries() {
		DataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:roles", "sa", "", true);
		JdbcTemplate jt = new JdbcTemplate(ds);
		jt.execute("CREATE USER BOB PASSWORD 'x'");
		jt.execute("CREATE ROLE AUDITOR");
		jt.execute("CREATE ROLE LOADER");
		jt.execute("GRANT AUDITOR TO SA");

		UserRoleTool tool = UserRoleTool.getInstance();
		assertEquals(Set.of("SA", "BOB"), tool.findUsers(ds));
		// containsAll, so roles beyond the two created do not fail the check.
		assertTrue(tool.findRoles(ds).containsAll(Set.of("AUDITOR", "LOADER")));
		// Only the role granted to the connected user SA comes back.
		assertEquals(Set.of("AUDITOR"), tool.findUserRoles(ds));
	}
}
