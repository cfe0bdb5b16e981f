package com.zalroro.sfdc.copyforce.archive;

/**
 * Matches policies that keep the old version of a changed record, which a delete removes.
 */
class DeletePolicyPredicate implements PolicyPredicate {
	final ArchivePolicyService service;

	DeletePolicyPredicate(ArchivePolicyService service) {
		this.service = service;
	}

	@Override
	public boolean matches(ArchivePolicy policy) {
		return policy.isArchiveBeforeUpdate();
	}
}
