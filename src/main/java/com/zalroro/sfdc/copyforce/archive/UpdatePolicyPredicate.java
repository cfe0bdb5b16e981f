package com.zalroro.sfdc.copyforce.archive;

/**
 * Matches policies that archive a record before or after it is updated.
 */
class UpdatePolicyPredicate implements PolicyPredicate {
	final ArchivePolicyService service;

	UpdatePolicyPredicate(ArchivePolicyService service) {
		this.service = service;
	}

	@Override
	public boolean matches(ArchivePolicy policy) {
		return policy.isArchiveBeforeUpdate() || policy.isArchiveAfterUpdate();
	}
}
