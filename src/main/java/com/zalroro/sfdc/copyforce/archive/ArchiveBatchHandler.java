package com.zalroro.sfdc.copyforce.archive;

/**
 * Receives the ids an archive filter matched, a batch at a time.
 */
public interface ArchiveBatchHandler {
	void handle(ArchiveRequest request, FieldFilter batch, ArchiveContext control);
}
