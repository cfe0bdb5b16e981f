/*
 * Batch handler that copies the Ids of every object named in each incoming batch into a
 * FieldFilter, whatever the request.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.archive.FieldFilter;

import java.util.List;

class KeyedBatchHandler implements ArchiveBatchHandler {

	final FieldFilter batchSource;
	final AbstractArchiveFilter filter;

	KeyedBatchHandler(AbstractArchiveFilter filter, FieldFilter batchSource) {
		this.filter = filter;
		this.batchSource = batchSource;
	}

	@Override
	public void handle(ArchiveRequest request, FieldFilter batch, ArchiveContext control) {
		for (String objectName : batch.getObjectNames()) {
			// Ids are requested from the batch and added in chunks of 1000 per object.
			for (List<String> list : batch.batches(objectName,1000)) {
				batchSource.add(objectName, list);
			}
		}
	}
}
