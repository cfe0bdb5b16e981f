package com.zalroro.sfdc.copyforce.archive;

/**
 * Decides whether a policy applies to a kind of change.
 */
interface PolicyPredicate {
	boolean matches(ArchivePolicy policy);
}
