/*
 * Archive filter that matches nothing: it gives the batch handler a single batch that has begun
 * the requested object, with no Ids added to it.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatch;
import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;

public class NoChangesRecordFilter extends AbstractArchiveFilter {

	public NoChangesRecordFilter(String configXml) {
	}

	@Override
	public void findDeepMatches(final ArchiveRequest request, final ArchiveBatchHandler batchHandler, ArchiveContext control) {

		ArchiveBatch batch = new ArchiveBatch();
		// The handler is called once per request even though no query runs.
		batch.begin(request.getObjectName());
		batchHandler.handle(request, batch, control);
	}
}
