/*
 * Batch handler that adds the requested object's Ids from each batch to a shared set and ignores
 * Ids filed under any other object.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.archive.FieldFilter;

import java.util.List;
import java.util.Set;

class SetCollectingBatchHandler implements ArchiveBatchHandler {

	final Set matches;
	final AbstractArchiveFilter filter;

	SetCollectingBatchHandler(AbstractArchiveFilter filter, Set matches) {
		this.filter = filter;
		this.matches = matches;
	}

	@Override
	public void handle(ArchiveRequest request, FieldFilter batch, ArchiveContext control) {
		// Because the set is shared across calls, an Id that appears in several batches is kept
		// once.
		for (List<String> list : batch.batches(request.getObjectName(),1000)) {
			matches.addAll(list);
		}
	}
}
