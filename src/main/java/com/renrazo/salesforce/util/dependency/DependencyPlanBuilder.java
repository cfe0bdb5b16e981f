/*
 * Walks child relationships depth first from the root object's describe, describing each newly
 * reached object once, and builds a tree of nodes from them. One case-insensitive name set is
 * shared through the whole recursion, so an object already placed is never expanded again, which
 * also ends cycles.
 */
package com.renrazo.salesforce.util.dependency;

import java.util.Set;
import java.util.TreeSet;

import com.sforce.soap.partner.ChildRelationship;
import com.zalroro.sfdc.partner.PartnerSession;

/**
 * Builds a dependency plan from the session's object describes. Each object appears once, where
 * it is first reached.
 */
public class DependencyPlanBuilder {
	private PartnerSession session;

	public DependencyPlanBuilder(PartnerSession session) {
		this.session = session;
	}

	public DependencyPlan build(String objectName, DependencyOptions options) {
		DependencyPlan plan = new DependencyPlan(options);
		// Seeded with the root, so a child relationship pointing back to the root object, e.g.
		// Account to Account, adds no node.
		Set<String> seen = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		seen.add(objectName);
		plan.setRoot(expand(new DependencyNode(session.describeSObject(objectName), null), options, seen));
		return plan;
	}

	private DependencyNode expand(DependencyNode node, DependencyOptions options, Set<String> seen) {
		if (options.isIncludeChildren()) {
			for (ChildRelationship child : node.getObject().getChildRelationships()) {
				// seen.add is checked last, so a skipped Attachment or fieldless relationship does
				// not mark that object as seen.
				if ((options.isIncludeAttachments() || !"Attachment".equalsIgnoreCase(child.getChildSObject()))
						&& null != child.getField() && seen.add(child.getChildSObject())) {
					node.getChildren().add(expand(new DependencyNode(session.describeSObject(child.getChildSObject()), child.getField()), options, seen));
				}
			}
		}
		return node;
	}
}
