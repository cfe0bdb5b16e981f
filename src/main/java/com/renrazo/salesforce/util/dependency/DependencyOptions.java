package com.renrazo.salesforce.util.dependency;

import lombok.Data;

/**
 * What a dependency plan follows from its root object: child records, looked up records,
 * attachments, and records marked deleted.
 */
@Data
public class DependencyOptions {
	private boolean includeLookups;
	private boolean includeChildren = true;
	private boolean includeAttachments;
	private boolean includeDeleted;
}
