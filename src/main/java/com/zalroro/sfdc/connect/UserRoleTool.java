/*
 * A singleton that loads per-vendor SQL for listing users, roles and user-role pairs from
 * DatabaseUserRoleTool.xml, located relative to ConnectionSupport, when it is constructed. Each
 * get*Sql method looks up the vendor's queries and returns null when the vendor has none or the
 * text is blank. Each find* method resolves the vendor from the DataSource and runs that SQL,
 * returning the first column as strings. A load failure is only logged, so vendors without queries
 * then get null SQL and empty sets.
 */
package com.zalroro.sfdc.connect;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import com.zalroro.util.XmlConfigLoader;

public class UserRoleTool {
    private static final Log log = LogFactory.getLog(UserRoleTool.class);
    /**
     * Static fields initialise in textual order, so log must stay declared above INSTANCE;
     * otherwise the constructor's catch block would see a null log.
     */
    private static final UserRoleTool INSTANCE = new UserRoleTool();
	Map<DatabaseType, UserRoleQueries> queriesByType = new HashMap<DatabaseType, UserRoleQueries>();

	private static final String TOOL_NAME = "DatabaseUserRoleTool";	
	private static final String FIND_USERS_ID = "FindUsers";
	private static final String FIND_ROLES_ID = "FindRoles";
	private static final String FIND_USER_ROLES_ID = "FindUserRoles";

    private UserRoleTool() {
        String configName = TOOL_NAME + ".xml";
        try {
            final XmlConfigLoader cl = new XmlConfigLoader();                  
            cl.load(ConnectionSupport.class, configName, new ConfigCallback(this));		
        }
        catch (Exception e) {
            log.error("Failed to process internal config file " + configName, e);
        }		
    }
    public static UserRoleTool getInstance() {
        return INSTANCE;
    }

	/**
	 * The set is sorted ignoring case, so names differing only by case collapse to the first one
	 * added. Blank or null SQL returns an empty set without touching the database.
	 */
	private Set<String> queryNames(DataSource ds, String sql) {
		Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		if (StringUtils.isBlank(sql)) return names;

		JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
		names.addAll(jdbcTemplate.queryForList(sql, String.class));
		return names;
	}

	public String getFindUsersSql(DatabaseType targetType) {
		UserRoleQueries userRoleQueries = queriesByType.get(targetType);
		if (null == userRoleQueries) {
			return null;
		}
		// getText trims, so SQL made only of whitespace counts as blank and yields null.
		String sql = userRoleQueries.findUsers.getText();
		return StringUtils.isBlank(sql) ? null :  sql;
	}
	
	public Set<String> findUsers(DataSource ds) {
		return queryNames(ds, getFindUsersSql(DatabaseType.fromDataSource(ds)));
	}

	public String getFindRolesSql(DatabaseType targetType) {
		UserRoleQueries userRoleQueries = queriesByType.get(targetType);
		if (null == userRoleQueries) {
			return null;
		}
		String sql = userRoleQueries.findRoles.getText();
		return StringUtils.isBlank(sql) ? null :  sql;
	}
	
	public Set<String> findRoles(DataSource ds) {
		return queryNames(ds, getFindRolesSql(DatabaseType.fromDataSource(ds)));
	}

	public String getFindUserRolesSql(DatabaseType targetType) {
		UserRoleQueries userRoleQueries = queriesByType.get(targetType);
		if (null == userRoleQueries) {
			return null;
		}
		String sql = userRoleQueries.findUserRoles.getText();
		return StringUtils.isBlank(sql) ? null :  sql;
	}

	public Set<String> findUserRoles(DataSource ds) {
		return queryNames(ds, getFindUserRolesSql(DatabaseType.fromDataSource(ds)));
	}
}
