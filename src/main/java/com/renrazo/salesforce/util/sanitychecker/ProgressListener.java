/*
 * Receives progress from a URL sweep: begin, counts of records, checks and failures, each failure
 * result, errors, and finish.
 */
package com.renrazo.salesforce.util.sanitychecker;

public interface ProgressListener {

	void begin();
	void addRecords(int count);
	void addChecked(int count);
	void addFailures(int count);
	void onResult(CheckResult result);
	void onError(String message, Exception exception);
	int getRecordCount();
	int getCheckedCount();
	int getFailureCount();
	void finish(boolean aborted);

}
