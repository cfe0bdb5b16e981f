package com.renrazo.salesforce.util.dependency;

import java.util.List;
import java.util.Map;

/**
 * Walks a dependency plan from the root records down, level by level, until the listener is done.
 */
public class DependencyTraverser {
	private DependencyPlan plan;
	private DependencyPlanExecutor executor;

	public DependencyTraverser(DependencyPlan plan, DependencyPlanExecutor executor) {
		this.plan = plan;
		this.executor = executor;
	}

	/**
	 * @param ids the ids of root object records
	 */
	public void traverse(List<String> ids, DependencyListener listener) throws Exception {
		visit(plan.getRoot(), ids, listener);
		listener.setDone(true);
	}

	private void visit(DependencyNode node, List<String> ids, DependencyListener listener) throws Exception {
		if (ids.isEmpty() || listener.isDone()) {
			return;
		}
		for (Map.Entry<DependencyNode, List<String>> found : executor.execute(plan, node, ids, listener).entrySet()) {
			visit(found.getKey(), found.getValue(), listener);
		}
	}
}
