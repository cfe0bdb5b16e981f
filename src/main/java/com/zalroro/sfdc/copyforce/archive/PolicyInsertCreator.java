/*
 * Builds the INSERT for a new CopyForceArchivePolicy row from an ArchivePolicy and one timestamp,
 * for Spring's JdbcTemplate. The statement requests generated keys, so the database's new id can
 * be read from it after execution. Any exception, checked or not, leaves createPreparedStatement
 * unwrapped through rethrow.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.PreparedStatementCreator;

class PolicyInsertCreator implements PreparedStatementCreator {
    final ArchivePolicy policy;

    final Timestamp timestamp;

    final PolicyDao policyDao;

    PolicyInsertCreator(PolicyDao policyDao, ArchivePolicy policy, Timestamp timestamp) {
        this.policyDao = policyDao;
        this.policy = policy;
        this.timestamp = timestamp;
    }

    public PreparedStatement createPreparedStatement(Connection connection) {
        try {
            PreparedStatement ps;
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO CopyForceArchivePolicy (");
            sb.append("name").append(",");
            sb.append("description").append(",");
            sb.append("filterId").append(",");
            sb.append("active").append(",");
            sb.append("argument").append(",");
            sb.append("archiveAfterInsert").append(",");
            sb.append("archiveBeforeUpdate").append(",");
            sb.append("archiveAfterUpdate").append(",");
            sb.append("includeNullFields").append(",");
            sb.append("includeFormulaFields").append(",");
            sb.append("retentionDays").append(",");
            sb.append("retentionVersions").append(",");
            sb.append("includedTables").append(",");
            sb.append("excludedTables").append(",");
            sb.append("excludedReferenceFields").append(",");
            sb.append("createdDate").append(",");
            sb.append("modifiedDate");
            sb.append(")");
            // The column list above has 17 names, so 17 placeholders are generated as "?,?,…,?".
            // Adding a column means changing this count and every parameter index below.
            sb.append(" VALUES (").append(StringUtils.repeat("?", ",", 17)).append(")");

            ps = connection.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, policy.getName());
            ps.setString(2, policy.getDescription());
            // A policy without a filter stores SQL NULL in filterId.
            if (null != policy.getFilter()) {
                ps.setLong(3, policy.getFilter().getId());
            } else {
                ps.setObject(3, null);
            }
            ps.setBoolean(4, policy.isActive());
            ps.setString(5, policy.getArgument());
            ps.setBoolean(6, policy.isArchiveAfterInsert());
            ps.setBoolean(7, policy.isArchiveBeforeUpdate());
            ps.setBoolean(8, policy.isArchiveAfterUpdate());
            ps.setBoolean(9, policy.isIncludeNullFields());
            ps.setBoolean(10, policy.isIncludeFormulaFields());
            // setObject lets a null Integer become SQL NULL, which setInt could not express.
            ps.setObject(11, policy.getRetentionDays());
            ps.setObject(12, policy.getRetentionVersions());
            // Empty lists are stored as NULL rather than an empty string. Otherwise the names are
            // comma-joined, e.g. [Account, Task] gives "Account,Task".
            ps.setString(13, (0 == policy.getIncludedTables().size()) ? null : StringUtils.join(policy.getIncludedTables(), ","));
            ps.setString(14, (0 == policy.getExcludedTables().size()) ? null : StringUtils.join(policy.getExcludedTables(), ","));
            ps.setString(15, (0 == policy.getExcludedReferenceFields().size()) ? null : StringUtils.join(policy.getExcludedReferenceFields(), ","));

            // The same timestamp fills createdDate and modifiedDate, so both are equal on a new
            // row.
            ps.setTimestamp(16, timestamp);
            ps.setTimestamp(17, timestamp);

            return ps;
        } catch (Throwable throwable) {
            // The cast inside rethrow is erased at runtime, so the original exception propagates
            // unwrapped. The throw keyword here only satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
