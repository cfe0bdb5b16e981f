package com.zalroro.sfdc.copyforce.archive;

/**
 * What an archive run offers the filters it calls: cancellation, progress and failure reports.
 */
public interface ArchiveContext {
	boolean isCancelled();

	void progress(String objectName);

	/**
	 * Tells that the records found have changed, e.g. when a dependency walk ends.
	 */
	void markChanged();

	void failed(String objectName, Exception cause);

	void failed(String objectName, String message, Exception cause);
}
