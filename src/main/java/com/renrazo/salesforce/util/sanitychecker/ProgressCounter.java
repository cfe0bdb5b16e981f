/*
 * Implements the progress listener as three counters, for records, checks and failures; every
 * other callback does nothing.
 */
package com.renrazo.salesforce.util.sanitychecker;

/**
 * This class just holds a few counters.
 */
public class ProgressCounter implements ProgressListener {
	private int recordCount = 0;
	private int checkedCount = 0;
	private int failureCount = 0;

	@Override
	public void onResult(CheckResult result) {
	}

	@Override
	public void onError(String message, Exception exception) {
	}

	/**
	 * The adders are synchronized because check tasks on pool threads call addChecked and
	 * addFailures concurrently.
	 */
	@Override
	public synchronized void addRecords(int count) {
		this.recordCount += count;
	}

	@Override
	public synchronized void addChecked(int count) {
		this.checkedCount += count;
	}

	@Override
	public synchronized void addFailures(int count) {
		this.failureCount += count;
	}

	/**
	 * The getters read without the lock, so a reader on another thread may see a slightly stale
	 * count.
	 */
	@Override
	public int getRecordCount() {
		return recordCount;
	}

	@Override
	public int getCheckedCount() {
		return checkedCount;
	}

	@Override
	public int getFailureCount() {
		return failureCount;
	}

	@Override
	public void begin() {
	}

	@Override
	public void finish(boolean aborted) {
	}

}
