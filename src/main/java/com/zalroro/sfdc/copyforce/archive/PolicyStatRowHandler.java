/*
 * Turns each CopyForceArchivePolicyStat row from PolicyStatDao.queryStats into a PolicyStat and
 * appends it to the caller's list. The table token is resolved back to its name through the DAO's
 * NameTokenDao.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.sql.ResultSet;
import java.util.List;

import org.springframework.jdbc.core.RowCallbackHandler;

class PolicyStatRowHandler implements RowCallbackHandler {
    final List stats;

    final PolicyStatDao dao;

    PolicyStatRowHandler(PolicyStatDao dao, List stats) {
        this.dao = dao;
        this.stats = stats;
    }

    @Override
    public void processRow(ResultSet rs) {
        try {
            PolicyStat ps = new PolicyStat();
            ps.setPolicyId(rs.getLong("policyId"));
            ps.setTableName(dao.nameTokens.getName(rs.getLong("tableNameToken")));
            // getInt returns 0 for SQL NULL, so a missing count reads as 0, while the getTimestamp
            // columns stay null.
            ps.setNumRecords(rs.getInt("numRecords"));
            ps.setFirstArchiveDate(rs.getTimestamp("firstArchiveDate"));
            ps.setLastArchiveDate(rs.getTimestamp("lastArchiveDate"));
            ps.setLastRetentionRunDate(rs.getTimestamp("lastRetentionRunDate"));
            // The label must match the column spelling used in queryStats's SELECT, or the lookup
            // fails.
            ps.setNumRetentionDeleted(rs.getInt("numRententionDeleted"));
            stats.add(ps);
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
