/*
 * A singleton that builds vendor-specific SQL: row-limit clauses and wrappers, table-existence
 * probes, min and max value queries, boolean-to-text casts, and timestamp shifting. Methods that
 * emit a "?" placeholder also add the limit value to the caller's filterValues list, so callers
 * must pass a mutable list and bind its values in list order. The vendor is resolved from the
 * DataSource or JdbcTemplate on every call. The only state kept is the constant minTimestamp.
 */
package com.zalroro.sfdc.connect;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import lombok.SneakyThrows;

public class SqlDialect {
	private static final Log log = LogFactory.getLog(SqlDialect.class);
	public static SqlDialect INSTANCE = new SqlDialect();

	private static final String SELECT = "SELECT";

	/**
	 * The lenient Calendar rolls day 0 back to the last day of the previous month, so this is 31
	 * December 1799 at midnight UTC.
	 */
	private static Timestamp minTimestamp;
	static {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.set(1800, 0, 0, 0, 0, 0);
		minTimestamp = new Timestamp(cal.getTime().getTime());
	}

	private SqlDialect() {
	}

	public static SqlDialect getInstance() {
		return SqlDialect.INSTANCE;
	}

	/**
	 * Where the fragment goes depends on the vendor. SQL Server's TOP must follow SELECT directly,
	 * Oracle's AND needs an existing WHERE clause, and the others append LIMIT at the end. The
	 * limit is added as the last filter value; an unknown vendor gets an empty string and no
	 * value.
	 */
	public String getLimitClause(DataSource ds, List<Object> filterValues, int limit) {
		switch (DatabaseType.fromDataSource(ds)) {
			case SQLServer:
				filterValues.add(limit);
				return " TOP ( ? ) ";
			case Oracle:
				filterValues.add(limit);
				return " AND ROWNUM <= ? ";
			case MySQL:
			case PostgreSQL:
			case H2:
			case Snowflake:
			case RedShift:
				filterValues.add(limit);
				return " LIMIT ? ";
				default:
					log.error("Cannot generate limiting SQL for unrecognized database type");
					return "";
		}
	}

	@SneakyThrows
	public String wrapWithLimit(DatabaseType dst, String baseSql, List<Object> filterValues, int limit) {
		final String SELECT = "SELECT";
		String sql = null;

		// Blank SQL, or SQL without SELECT in any letter case, is rejected before any vendor
		// branch runs.
		if (StringUtils.isBlank(baseSql) || !baseSql.toUpperCase().contains("SELECT")) {
			throw new Exception("Invalid SQL");
		}

		switch (dst) {
			case SQLServer:
				String fromBlock;
				try {
					// For input "SELECT" alone, the start index is 0 + 6 + 1 = 7, past the end of
					// the string, so substring throws and the error is rethrown as "Invalid base
					// sql".
					fromBlock = baseSql.substring(baseSql.indexOf(SELECT) + SELECT.length() + 1);
				} catch (Exception e) {
					throw new Exception("Invalid base sql");
				}
				if (StringUtils.isBlank(fromBlock)) {
					throw new Exception("Invalid base sql");
				}
				filterValues.add(0, limit);
				sql = SELECT + " TOP ( ? ) " + fromBlock;
				break;
			case Oracle:
				filterValues.add(limit);
				sql = "SELECT * FROM (" + baseSql + ") WHERE ROWNUM <= ?";
				break;
			case MySQL:
			case PostgreSQL:
			case H2:
			case Snowflake:
			case RedShift:
				filterValues.add(limit);
				sql = baseSql + " LIMIT ?";
				break;
			default:
				log.error("Cannot generate limiting SQL for unrecognized database type");
				sql = "";
		}
		return sql;
	}

	/**
	 * Builds a probe that returns the table's own name as a string literal, limited to one row.
	 * Each call adds exactly one value, 1, to filterValues, except for an unknown vendor, which
	 * adds none.
	 */
	private String buildTableNameSelect(DataSource ds, String tableName, List<Object> filterValues) {
		String sql = SELECT;
		switch (DatabaseType.fromDataSource(ds)) {
			case SQLServer:
				sql += getLimitClause(ds, filterValues, 1);
				break;
			default:
				break;
		}
		sql = sql + " '" + tableName + "' AS tableName FROM " + tableName;

		// This switch relies on fall-through. Oracle adds " WHERE 1=1" and then falls into
		// default, which appends " AND ROWNUM <= ? ". SQL Server comes last with no body, so it
		// adds nothing, since its TOP was already added above. For table T1 on Oracle the result
		// is "SELECT 'T1' AS tableName FROM T1 WHERE 1=1 AND ROWNUM <= ? ".
		switch (DatabaseType.fromDataSource(ds)) {
			case Oracle:
				sql += " WHERE 1=1";
			default:
				sql += getLimitClause(ds, filterValues, 1);
			case SQLServer:
			}
		return sql;
	}

	@Deprecated
		public Set<String> findExistingTablesBySource(DataSource ds, List<String> tableNames) {
			JdbcTemplate dstJt = new JdbcTemplate(ds);
			return findExistingTables(dstJt, tableNames);
		}

	/**
	 * Works through the names in chunks of 100 and checks each name with
	 * ConnectionSupport.tableExists. It then unions one probe per existing table and collects the
	 * returned names into a sorted set without duplicates. A table that exists but has no rows
	 * returns no probe row, so it is missing from the result. An empty input list gives an empty
	 * set.
	 */
	public Set<String> findExistingTables(JdbcTemplate dstJt, List<String> tableNames) {
		Set<String> results = new TreeSet<String>();

		for (List<String> partition : ListUtils.partition(tableNames, 100)) {
			List<Object> filterValues = new ArrayList<Object>();
			List<String> selectList = new ArrayList<String>();

			for (String tableName : partition) {
				if (ConnectionSupport.getInstance().tableExists(dstJt, tableName)) {
					selectList.add(buildTableNameSelect(dstJt.getDataSource(), tableName, filterValues));
				}
			}

			if (selectList.isEmpty()) {
				continue;
			}

			// Each probe is parenthesised, and the derived table gets the alias f1; Oracle takes
			// the alias without AS. The filter values line up with the probes in the same order.
			String sql = "SELECT tableName FROM ((" + String.join(") UNION ALL (", selectList) + "))";
			switch (DatabaseType.fromJdbcTemplate(dstJt)) {
				case Oracle:
					sql += " f1";
					break;
				default:
					sql += " AS f1";
			}

			results.addAll(new TreeSet<String>(dstJt.queryForList(sql, String.class, filterValues.toArray())));
		}
		return results;
	}

	/**
	 * NULL values are excluded, and the caller's filter is wrapped in parentheses so an OR inside
	 * it cannot bypass the IS NOT NULL test. For example, table T, column C, filter "x=1",
	 * descending, on PostgreSQL gives "SELECT C FROM T WHERE C IS NOT NULL AND (x=1)  ORDER BY C
	 * DESC  LIMIT 1". Oracle sorts inside a subquery because ROWNUM is assigned before ORDER BY at
	 * the same level.
	 */
	private String buildExtremeValueSql(DataSource ds, String tableName, String columnName, String filter,
			boolean descending) {
		DatabaseType dst = DatabaseType.fromDataSource(ds);

		String filterSql = " WHERE " + columnName + " IS NOT NULL";
		if (StringUtils.isBlank(filter)) {
			filterSql += " ";
		} else {
			filterSql += " AND (" + filter + ") ";
		}

		String orderSql = " ORDER BY " + columnName + " " + (descending ? "DESC" : "ASC") + " ";

		switch (dst) {
			case SQLServer:
				return SELECT + " TOP 1 " + columnName + " FROM " + tableName + filterSql + orderSql;
			case Oracle:
				return SELECT + " " + columnName + " FROM (" + SELECT + " " + columnName + " FROM " + tableName + filterSql + orderSql + ") WHERE ROWNUM=1";
			default:
				return SELECT + " " + columnName + " FROM " + tableName + filterSql + orderSql + " LIMIT 1";
		}
	}

	public String getMaxValueSql(DataSource ds, String tableName, String columnName, String filter) {
		return buildExtremeValueSql(ds, tableName, columnName, filter, true);
	}

	public String getMinValueSql(DataSource ds, String tableName, String columnName, String filter) {
		return buildExtremeValueSql(ds, tableName, columnName, filter, false);
	}

		@Deprecated
			public <T> T queryMax(DataSource ds, String tableName, String columnName, String filter, Class<T> expectedClass) {
				return queryMax(new JdbcTemplate(ds), tableName, columnName, filter, expectedClass);
			}

			/**
			 * When no row matches, the result is null; any other database error propagates to the
			 * caller.
			 */
			public <T> T queryMax(JdbcTemplate jt, String tableName, String columnName, String filter, Class<T> expectedClass) {
				String sql = getMaxValueSql(jt.getDataSource(), tableName, columnName, filter);
				T value = null;
				try {
					value = jt.queryForObject(sql, expectedClass);
				} catch (EmptyResultDataAccessException e) {
					// no matching row: the result stays null
				}
				return value;
			}

		@Deprecated
			public <T> T queryMax(DataSource ds, String tableName, String columnName, Class<T> expectedClass) {
				return queryMax(ds, tableName, columnName, (String) null, expectedClass);
			}

			public <T> T queryMax(JdbcTemplate jt, String tableName, String columnName, Class<T> expectedClass) {
				return queryMax(jt, tableName, columnName, (String) null, expectedClass);
			}

		@Deprecated
			public <T> T queryMin(DataSource ds, String tableName, String columnName, String filter, Class<T> expectedClass) {
				return queryMin(new JdbcTemplate(ds), tableName, columnName, filter, expectedClass);
			}

			/**
			 * Mirrors queryMax with ascending order, so it returns null when no non-null value
			 * matches.
			 */
			public <T> T queryMin(JdbcTemplate jt, String tableName, String columnName, String filter, Class<T> expectedClass) {
				String sql = getMinValueSql(jt.getDataSource(), tableName, columnName, filter);
				T value = null;
				try {
					value = jt.queryForObject(sql, expectedClass);
				} catch (EmptyResultDataAccessException e) {
					// no matching row: the result stays null
				}
				return value;
			}

		@Deprecated
			public <T> T queryMin(DataSource ds, String tableName, String columnName, Class<T> expectedClass) {
				return queryMin(ds, tableName, columnName, (String) null, expectedClass);
			}

			public <T> T queryMin(JdbcTemplate jt, String tableName, String columnName, Class<T> expectedClass) {
				return queryMin(jt, tableName, columnName, (String) null, expectedClass);
			}

	/**
	 * Subtracts the JVM's default-zone offset in effect at that instant, so the timestamp shows
	 * UTC wall-clock time when rendered in the local zone. For example, in UTC+2 an instant of
	 * 10:00 UTC shifts back 7,200,000 ms to 08:00 UTC, which renders as 10:00 locally. SQL Server
	 * results earlier than minTimestamp are clamped up to it; unknown vendors get no shift, and
	 * null stays null.
	 */
	public static java.sql.Timestamp toDbTimestamp(Date date, DatabaseType vendor) {
		if (null == date) return null;
		// Calculate how many miliseconds the date and time are offset from UTC
		TimeZone tz = Calendar.getInstance().getTimeZone();
		long offset = tz.getOffset(date.getTime());

		switch(vendor) {
			case SQLServer:
				java.sql.Timestamp mstimeSql = new java.sql.Timestamp(date.getTime() - offset);
				if (minTimestamp.after(mstimeSql)) {
					return minTimestamp;
				} else {
					return mstimeSql;
				}
			case Oracle:
			case MySQL:
			case PostgreSQL:
			case H2:
			case Snowflake:
			case RedShift:
				return new java.sql.Timestamp(date.getTime() - offset);
			default:
				return new java.sql.Timestamp(date.getTime());
		}
	}

	/**
	 * Returns a SQL expression, not a full statement. MySQL uses IF with double-quoted literals,
	 * PostgreSQL compares against a boolean true, and Oracle and SQL Server compare against 1.
	 * Null arguments or any other vendor throw.
	 */
	public String makeCastBooleanToVarcharSql(DatabaseType vendor, String fieldName) throws Exception {
		String sql;
		if(null == fieldName) throw new Exception("Null booleanField passed to makeCastBooleanFieldToVarcharSQL");
		if(null == vendor) throw new Exception("null dsType passed to makeCastBooleanFieldToVarcharSQL");
		switch (vendor) {
			case MySQL:
				sql = "if (" + fieldName + ", \"true\", \"false\")";
				break;
			case PostgreSQL:
				sql = "CASE WHEN " + fieldName + "=true THEN 'true' ELSE 'false' END";
				break;
			case Oracle:
			case SQLServer:
				sql = "CASE WHEN " + fieldName + "=1 THEN 'true' ELSE 'false' END";
				break;
			default:
				throw new Exception("makeConvertBooleanFieldToVarcharSQL unsupported for DataSourceType: " + vendor);
		}
		return sql;
	}

}
