/*
 * Deletes an archive policy and everything stored for it inside a Spring transaction. The stored
 * archive data goes first, then relationship rows, archive records, retention rules, statistics
 * and finally the policy row. Failures are caught and returned as the callback's result instead of
 * being thrown, so the caller must check for a non-null return.
 */
package com.zalroro.sfdc.copyforce.archive;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.renrazo.copystormdatabase.util.base64.ArchiveDataRemover;

class PolicyDeleteCallback implements TransactionCallback<Exception> {
    final ArchivePolicy policy;

    final PolicyDao policyDao;

    PolicyDeleteCallback(PolicyDao policyDao, ArchivePolicy policy) {
        this.policyDao = policyDao;
        this.policy = policy;
    }

    public Exception deletePolicy(TransactionStatus status) {
        try {
            // One argument array serves every statement because each filters on the policy id
            // alone. The relationship delete must run before the archive record delete, since it
            // finds its rows through a subquery on CopyForceArchiveRecord that would be empty
            // afterwards.
            Object[] policyArgs = new Object[] { policy.getId() };
            ArchiveDataRemover archiveDataRemover =
                    new ArchiveDataRemover(policyDao.jdbcTemplate.getDataSource(), null);

            // Remove the archive data held for the policy
            archiveDataRemover.removePolicyData(policy.getId());

            // Delete any relationship attributes
            policyDao.jdbcTemplate.update("DELETE FROM CopyForceArchiveRecordRelat WHERE archiveRecordId IN "
                    + "(SELECT id FROM CopyForceArchiveRecord WHERE policyId=?)", policyArgs);

            // Delete the archived data
            policyDao.jdbcTemplate.update("DELETE FROM CopyForceArchiveRecord WHERE policyId=?", policyArgs);

            // Delete any retention rules
            policyDao.jdbcTemplate.update("DELETE FROM CopyForceArchiveRetentionRule WHERE policyId=?",
                    policyArgs);

            // Remove all of policy statistics
            policyDao.jdbcTemplate.update("DELETE FROM CopyForceArchivePolicyStat WHERE policyId=?",
                    policyArgs);

            // Delete the policy
            policyDao.jdbcTemplate.update("DELETE FROM CopyForceArchivePolicy WHERE id=?", policyArgs);

            // A null result tells the caller that every delete ran without an exception.
            return null;
        } catch (Exception ex) {
            return ex;
        }
    }

    public Exception doInTransaction(TransactionStatus arg0) {
        return deletePolicy(arg0);
    }
}
