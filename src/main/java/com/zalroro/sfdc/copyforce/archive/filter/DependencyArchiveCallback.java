/*
 * Query callback that expands each batch of root-object rows into the records that depend on them
 * and hands the whole set to the batch handler as one ArchiveBatch. The traversal follows the
 * filter's dependency plan, runs with the request's thread count, and reports progress and
 * cancellation through an ArchiveDependencyListener.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatch;
import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.renrazo.copystormdatabase.querytool.QueryCallback;
import com.renrazo.copystormdatabase.querytool.ResultRow;
import com.renrazo.salesforce.util.dependency.DependencyGraph;
import com.renrazo.salesforce.util.dependency.DependencyPlanExecutor;
import com.renrazo.salesforce.util.dependency.DependencyTraverser;
import com.renrazo.salesforce.util.dependency.jdbc.JdbcDependencyAccess;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

class DependencyArchiveCallback extends QueryCallback {

	final String objectName;
	final ArchiveContext control;
	final JdbcTemplate template;
	final ArchiveRequest request;
	final ArchiveBatchHandler batchHandler;
	final HierarchicalArchiveFilter filter;

	DependencyArchiveCallback(HierarchicalArchiveFilter filter, String objectName, ArchiveContext control, JdbcTemplate template, ArchiveRequest request, ArchiveBatchHandler batchHandler) {
		this.filter = filter;
		this.objectName = objectName;
		this.control = control;
		this.template = template;
		this.request = request;
		this.batchHandler = batchHandler;
	}

	@Override
	public void onRows(List<ResultRow> rows) {
		List<String> ids = new ArrayList();
		for (ResultRow row : rows) {
			ids.add(row.getId());
		}
		// The graph is seeded with this batch's root Ids and is given to the executor, and after
		// the traversal it is read back for every object name it holds.
		DependencyGraph matches = new DependencyGraph();
		try {
			matches.add(objectName, ids);

			ArchiveDependencyListener listener = new ArchiveDependencyListener(filter,control);
			JdbcDependencyAccess access = new JdbcDependencyAccess(template);

			DependencyPlanExecutor executor = new DependencyPlanExecutor(matches, access);
			executor.setThreads(request.getThreads());

			DependencyTraverser traverser = new DependencyTraverser(filter.dependencyPlan, executor);
			traverser.traverse(ids, listener);

			ArchiveBatch batch = new ArchiveBatch();
			for (String objectName : matches.getObjectNames(false)) {
				// Each object's Ids are requested from the graph in chunks of 1000 before they go
				// into the batch.
				for (List<String> idsForObject : matches.batches(objectName,1000)) {
					batch.add(objectName, idsForObject);
				}
			}
			batchHandler.handle(request, batch, control);
		} catch (Exception ex) {
			control.failed(objectName, ex);
		}
	}

	@Override
	public boolean isCancelled() {
		// Cancellation is read from the archive context each time it is checked.
		return control.isCancelled();
	}
}
