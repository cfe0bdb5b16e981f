/*
 * Converts each retention rule row into a TableMatcher and adds it to the rules of the policy with
 * that id in the caller's map. Rows whose policy id is not in the map are dropped.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.RowCallbackHandler;

class RetentionRuleRowHandler implements RowCallbackHandler {
    final Map policiesById;

    final PolicyDao policyDao;

    RetentionRuleRowHandler(PolicyDao policyDao, Map policiesById) {
        this.policyDao = policyDao;
        this.policiesById = policiesById;
    }

    @Override
    public void processRow(ResultSet rs) {
        try {
            Long policyId = rs.getLong("policyId");
            Integer retentionDays = rs.getInt("retentionDays");
            String includeTableList = rs.getString("includedTables");
            List<String> tableNames;
            TableMatcher tm;
            ArchivePolicy policy;

            // getInt yields 0 for SQL NULL, so only a stored negative value becomes null retention
            // days; 0 is kept as 0.
            if (retentionDays < 0) {
                retentionDays = null;
            }

            tableNames = new ArrayList<String>();
            // A blank or absent list gives a matcher with no tables. Empty entries are skipped,
            // e.g. "Account,,Task" yields Account and Task.
            if (!StringUtils.isBlank(includeTableList)) {
                for (String tableName : includeTableList.split(",")) {
                    if (!StringUtils.isBlank(tableName)) {
                        tableNames.add(tableName);
                    }
                }
            }

            tm = new TableMatcher(retentionDays, tableNames);

            policy = (ArchivePolicy) policiesById.get(policyId);
            if (null != policy) {
                policy.getRetentionRules().add(tm);
            }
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
