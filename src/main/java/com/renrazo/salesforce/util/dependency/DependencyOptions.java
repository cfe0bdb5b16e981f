package com.renrazo.salesforce.util.dependency;

/**
 * What a dependency plan follows from its root object: child records, attachments, and records
 * marked deleted. Looked up records are not followed; the flag is only kept.
 */
public class DependencyOptions {
	private boolean includeLookups;
	private boolean includeChildren = true;
	private boolean includeAttachments;
	private boolean includeDeleted;

	public void setIncludeLookups(boolean includeLookups) {
		this.includeLookups = includeLookups;
	}

	public boolean isIncludeChildren() {
		return includeChildren;
	}

	public void setIncludeChildren(boolean includeChildren) {
		this.includeChildren = includeChildren;
	}

	public boolean isIncludeAttachments() {
		return includeAttachments;
	}

	public void setIncludeAttachments(boolean includeAttachments) {
		this.includeAttachments = includeAttachments;
	}

	public boolean isIncludeDeleted() {
		return includeDeleted;
	}

	public void setIncludeDeleted(boolean includeDeleted) {
		this.includeDeleted = includeDeleted;
	}
}
