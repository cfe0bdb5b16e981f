package com.renrazo.salesforce.util.dependency;

import java.util.ArrayList;
import java.util.List;

import com.sforce.soap.partner.DescribeSObjectResult;

/**
 * An object of a dependency plan and how its records relate to those of the node above: a child
 * node's field refers to the parent record, a lookup node is referred to by the parent's field.
 */
public class DependencyNode {
	private final DescribeSObjectResult object;
	private final String field;
	private final boolean lookup;
	private final List<DependencyNode> children = new ArrayList<DependencyNode>();

	public DependencyNode(DescribeSObjectResult object, String field, boolean lookup) {
		this.object = object;
		this.field = field;
		this.lookup = lookup;
	}

	public DescribeSObjectResult getObject() {
		return object;
	}

	public String getField() {
		return field;
	}

	public boolean isLookup() {
		return lookup;
	}

	public List<DependencyNode> getChildren() {
		return children;
	}
}
