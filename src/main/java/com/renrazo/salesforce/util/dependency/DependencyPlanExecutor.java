package com.renrazo.salesforce.util.dependency;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.renrazo.salesforce.util.dependency.jdbc.JdbcDependencyAccess;

/**
 * Finds the records of a node's children for the node's records, the children in parallel on up
 * to the given number of threads, and adds them to the graph.
 */
public class DependencyPlanExecutor {
	private DependencyGraph graph;
	private JdbcDependencyAccess access;
	private int threads = 1;

	public DependencyPlanExecutor(DependencyGraph graph, JdbcDependencyAccess access) {
		this.graph = graph;
		this.access = access;
	}

	public void setThreads(int threads) {
		this.threads = Math.max(1, threads);
	}

	/**
	 * Returns the ids found for each child of the node.
	 */
	Map<DependencyNode, List<String>> execute(DependencyPlan plan, DependencyNode node, List<String> ids, DependencyListener listener)
			throws Exception {
		Map<DependencyNode, Future<List<String>>> futures = new LinkedHashMap<DependencyNode, Future<List<String>>>();
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		try {
			for (DependencyNode child : node.getChildren()) {
				String name = child.getObject().getName();
				listener.onQueued(name);
				futures.put(child, pool.submit(() -> {
					List<String> found = access.findIds(child, ids, plan.getOptions().isIncludeDeleted());
					graph.add(name, found);
					listener.onProcessed(name);
					return found;
				}));
			}
			Map<DependencyNode, List<String>> found = new LinkedHashMap<DependencyNode, List<String>>();
			for (Map.Entry<DependencyNode, Future<List<String>>> entry : futures.entrySet()) {
				found.put(entry.getKey(), entry.getValue().get());
			}
			return found;
		} finally {
			pool.shutdownNow();
		}
	}
}
