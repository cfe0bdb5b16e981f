package com.renrazo.salesforce.util.dependency;

import java.util.ArrayList;
import java.util.List;

import com.sforce.soap.partner.DescribeSObjectResult;

/**
 * An object of a dependency plan and how its records relate to those of the node above: the
 * node's field refers to the parent record.
 */
public class DependencyNode {
	private final DescribeSObjectResult object;
	private final String field;
	private final List<DependencyNode> children = new ArrayList<DependencyNode>();

	public DependencyNode(DescribeSObjectResult object, String field) {
		this.object = object;
		this.field = field;
	}

	public DescribeSObjectResult getObject() {
		return object;
	}

	public String getField() {
		return field;
	}

	public List<DependencyNode> getChildren() {
		return children;
	}
}
