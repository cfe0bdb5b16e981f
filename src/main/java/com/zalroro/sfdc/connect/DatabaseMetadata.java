/*
 * Wraps one JdbcTemplate and resolves its database vendor once, in the constructor, through
 * DatabaseType.fromJdbcTemplate. Nearly every other method switches on that stored vendor to
 * return a vendor-specific SQL type or function name, or to pick a small probe query. Probe
 * queries run through queryBoolean or queryString on the same template. The constructor and
 * getCatalog instead borrow a raw connection from the template's DataSource and close it in a
 * finally block. The isMysqlOrOracle flag is fixed at construction and never changes afterwards.
 */
package com.zalroro.sfdc.connect;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

import lombok.SneakyThrows;

public class DatabaseMetadata
{
	private JdbcTemplate jdbcTemplate;
	private DatabaseType dbType = null;
	/**
	 * True for Oracle; for MySQL, true only when the JDBC driver name starts with "MySQL", so a
	 * driver reporting another name leaves it false.
	 */
	private boolean isMysqlOrOracle = false;
	
	@Deprecated
		public DatabaseMetadata(DataSource ds) {
			this(new JdbcTemplate(ds));
		}

		@SneakyThrows
		public DatabaseMetadata(JdbcTemplate jt){
			jdbcTemplate = jt;

			dbType = DatabaseType.fromJdbcTemplate(jdbcTemplate);
			switch (dbType) {
				case Oracle: 
					this.isMysqlOrOracle = true;
					break;
				case MySQL:
					Connection connectionMV = null;
					try	{
						connectionMV = jdbcTemplate.getDataSource().getConnection();
						this.isMysqlOrOracle = connectionMV.getMetaData().getDriverName().startsWith("MySQL");
					} finally {
						// Runs in finally so the borrowed connection is returned even when reading
						// the metadata throws; JdbcUtils.closeConnection accepts null, which
						// covers a failed getConnection.
						JdbcUtils.closeConnection(connectionMV);
					}
					break;
				default:
					break;
			}
		}

		/**
		 * Yields true when the query returns at least one row and false on an empty result,
		 * because HasRowExtractor advances the cursor only once.
		 */
		public boolean queryBoolean(String sql) {
			return jdbcTemplate.query(sql, new HasRowExtractor(this)).booleanValue(); 
		}

		public String queryString(String sql) {
			// Spring's queryForObject requires exactly one row; zero rows or several rows throw
			// instead of returning a value.
			return jdbcTemplate.queryForObject(sql, String.class); 
		}

		/**
		 * The WHERE clause compares two literals, so a row comes back only when the session
		 * collation treats 'a' and 'A' as equal. Oracle and MySQL read FROM DUAL; vendors not
		 * listed answer false without touching the database.
		 */
		public boolean isCaseInsensitiveCompare() {		
			switch (dbType) {
				case Oracle: case MySQL:
					return queryBoolean("SELECT 1 FROM DUAL WHERE 'a' = 'A'");
				case H2:
				case PostgreSQL: case SQLServer:
				case RedShift:		
				case Snowflake:		
					return queryBoolean("SELECT 1 where 'A'='a'");
				default:
					return false;
			}
		}

		@Deprecated
			public boolean tableExists(String tableName) {
				return ConnectionSupport.getInstance().tableExists(jdbcTemplate, tableName);
			}

		/**
		 * Returns the column type used for long text; Unknown and unlisted vendors fall back to
		 * CLOB.
		 */
		public String getClobType() {
			String result;

			switch (dbType) {
				case MySQL:
					result = "LONGTEXT";
					break;
				case Oracle:
					result = "NCLOB";
					break;
				case SQLServer:
					result = "NVARCHAR(MAX)";
					break;
				case PostgreSQL:
					result = "TEXT";
					break;
				case H2:
					result = "NCLOB";
					break;
				case RedShift:
					result = "TEXT";
					break;
				case Snowflake:
					result = "VARCHAR";
					break;
				case Unknown:
				default:
					result = "CLOB";
			}

			return result;
		}

		public String getIntegerType() {
			return getNumberType(0);
		}

		/**
		 * A precision of 0 means a whole-number type; otherwise only Oracle, PostgreSQL and
		 * RedShift use the precision. For example, 10 on PostgreSQL gives "DECIMAL(10)", while 10
		 * on MySQL still gives "INTEGER", and 0 on Oracle gives "NUMERIC".
		 */
		public String getNumberType(int precision) {
			String result = "";
			if (0 == precision) {
				switch (dbType) {
					case MySQL:
						result = "INTEGER";
						break;
					case Oracle:
						result = "NUMERIC";
						break;
					case SQLServer:
						result = "INT";
						break;
					case PostgreSQL:
						result = "INTEGER";
						break;
					case H2:
						result = "INTEGER";
						break;
					case RedShift:
						result = "INTEGER";
						break;
					case Snowflake:
						result = "INTEGER";
						break;
					case Unknown:
					default:
						result = "INTEGER";
				}
			} else {
				switch (dbType) {
					case MySQL:
						result = "INTEGER";
						break;
					case Oracle:
						result = "DECIMAL(" + precision + ")";
						break;
					case SQLServer:
						result = "INT";
						break;
					case PostgreSQL:
						result = "DECIMAL(" + precision + ")";
						break;
					case H2:
						result = "INTEGER";
						break;
					case RedShift:
						result = "DECIMAL(" + precision + ")";
						break;
					case Snowflake:
						result = "INTEGER";
						break;
					case Unknown:
					default:
						result = "INTEGER";
				}
			}
			return result;
		}

		public String getDateTimeType() {
			String result = "";
			switch (dbType) {
				case MySQL:
					result = "DATETIME";
					break;
				case Oracle:
					result = "TIMESTAMP(3)";
					break;
				case SQLServer:
					result = "DATETIME";
					break;
				case PostgreSQL:
					result = "TIMESTAMP";
					break;
				case H2:
					result = "TIMESTAMP";
					break;
				case RedShift:
					result = "TIMESTAMP";
					break;
				case Snowflake:
					result = "DATETIME";
					break;
				case Unknown:
				default:
					result = "DATETIME";	
			}
			return result;
		}
		
		/**
		 * MySQL, H2 and unlisted vendors return null without running a query; the others run a
		 * single-row query through queryString.
		 */
		public String getCurrentSchema() {
			String sql = "";
			switch (dbType) {
				case PostgreSQL:					
					sql = "SELECT current_schema()";
					break;
				case Oracle:
					sql = "SELECT sys_context('userenv', 'current_schema' ) FROM dual";
					break;
				case SQLServer:
					sql = "SELECT SCHEMA_NAME()";
					break;
				case RedShift:
					sql = "SELECT current_schema()";
					break;
				case Snowflake:
					sql = "SELECT current_schema()";
					break;
				default:
					return null;
			}
			return queryString(sql);
		}
		
		/**
		 * Unlisted vendors get null. SQL Server reports the login that opened the session rather
		 * than a database user name.
		 */
		public String getCurrentUser() {
			String sql = "";
			switch (dbType) {
				case Oracle:
					sql = "SELECT sys_context('USERENV', 'CURRENT_USER') FROM dual";
					break;
				case MySQL:
				case H2:
				case Snowflake:		
				case RedShift:		
					sql = "SELECT CURRENT_USER()";
					break;
				case PostgreSQL:					
					sql = "SELECT CURRENT_USER";
					break;
				case SQLServer:
					sql = "SELECT ORIGINAL_LOGIN()";
					break;
				default:
					return null;
			}
			return queryString(sql);
		}
		
		/**
		 * Reads the catalog from a fresh connection taken directly from the DataSource and closes
		 * it before returning; the result can be null when the driver reports no catalog.
		 */
		@SneakyThrows
		public String getCatalog() {
			Connection conn = null;
			String catalog = null;
			try {
				conn = this.jdbcTemplate.getDataSource().getConnection();
				catalog = conn.getCatalog();
			} finally {
				JdbcUtils.closeConnection(conn);
			}
			return catalog;
		}

		public boolean isMySqlOrOracle() {
			return isMysqlOrOracle;
		}
		

		/**
		 * SQL Server is the only vendor mapped to LEN; every other case, Unknown included, returns
		 * LENGTH.
		 */
		public String getLengthFunction() {
			switch (dbType) {
				case MySQL:
					return "LENGTH";
				case Oracle:
					return "LENGTH";
				case SQLServer:
					return "LEN";
				case PostgreSQL:
					return "LENGTH";
				case H2:
					return "LENGTH";
				case RedShift:
					return "LENGTH";
				case Snowflake:
					return "LENGTH";
				case Unknown:
				default:
					return "LENGTH";
			}
		}


}
