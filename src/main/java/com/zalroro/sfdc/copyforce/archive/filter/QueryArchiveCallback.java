/*
 * Query callback for the base archive filter that turns each batch of result rows into an
 * ArchiveBatch for the requested object and passes it to the handler, reporting failures to the
 * archive context.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatch;
import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;
import com.renrazo.copystormdatabase.querytool.QueryCallback;
import com.renrazo.copystormdatabase.querytool.ResultRow;

import java.util.ArrayList;
import java.util.List;

class QueryArchiveCallback extends QueryCallback {

	final ArchiveRequest request;
	final ArchiveBatchHandler batchHandler;
	final ArchiveContext control;
	final ObjectMetadata metadata;
	final AbstractArchiveFilter filter;

	QueryArchiveCallback(AbstractArchiveFilter filter, ArchiveRequest request, ArchiveBatchHandler batchHandler, ArchiveContext control,
			ObjectMetadata metadata) {
		this.filter = filter;
		this.request = request;
		this.batchHandler = batchHandler;
		this.control = control;
		this.metadata = metadata;
	}

	@Override
	public void onRows(List<ResultRow> rows) {
		ArchiveBatch batch = new ArchiveBatch();
		List<String> ids = new ArrayList();
		for (ResultRow row : rows) {
			ids.add(row.getId());
		}
		try {
			// Ids are filed under the request's object name, while errors are reported under the
			// metadata name.
			batch.add(request.getObjectName(), ids);
			batchHandler.handle(request, batch, control);
		} catch (Exception ex) {
			// A handler failure goes through onError, so it reaches both the base callback and the
			// archive context.
			this.onError("Failed to archive records in " + metadata.getName(), ex);
		}
	}

	@Override
	public boolean isCancelled() {
		// Cancellation is read from the archive context each time it is checked.
		return control.isCancelled();
	}

	@Override
	public void onError(String message, Exception cause) {
		// The base handling runs first, then the failure is recorded on the context under the
		// object's name.
		super.onError(message, cause);
		control.failed(metadata.getName(), message, cause);
	}
}
