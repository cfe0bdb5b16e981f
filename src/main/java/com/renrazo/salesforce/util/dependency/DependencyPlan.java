package com.renrazo.salesforce.util.dependency;

/**
 * The tree of objects whose records depend on the records of the root object.
 */
public class DependencyPlan {
	private DependencyNode root;
	private DependencyOptions options;

	public DependencyPlan(DependencyOptions options) {
		this.options = options;
	}

	public DependencyNode getRoot() {
		return root;
	}

	public void setRoot(DependencyNode root) {
		this.root = root;
	}

	public DependencyOptions getOptions() {
		return options;
	}
}
