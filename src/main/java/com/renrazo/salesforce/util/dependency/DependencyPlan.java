package com.renrazo.salesforce.util.dependency;

import lombok.Getter;
import lombok.Setter;

/**
 * The tree of objects whose records depend on the records of the root object.
 */
@Getter
@Setter
public class DependencyPlan {
	private DependencyNode root;
	private DependencyOptions options;

	public DependencyPlan(DependencyOptions options) {
		this.options = options;
	}
}
