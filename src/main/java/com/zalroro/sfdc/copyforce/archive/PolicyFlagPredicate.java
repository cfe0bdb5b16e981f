/*
 * Selects policies for insert archiving by their archiveAfterInsert flag alone;
 * ArchivePolicyService.findInsertPolicies then adds the table check.
 */
package com.zalroro.sfdc.copyforce.archive;

/**
 * Matches policies whose archiveAfterInsert flag is set.
 */
class PolicyFlagPredicate implements PolicyPredicate {
    final ArchivePolicyService service;

    PolicyFlagPredicate(ArchivePolicyService service) {
        this.service = service;
    }

    @Override
    public boolean matches(ArchivePolicy policy) {
        return policy.isArchiveAfterInsert();
    }
}
