/*
 * Wraps one record's URL check as a Callable for a thread pool. call delegates to runCheck, which
 * asks the owner to check the URL and then updates the progress listener. A non-null result marks
 * a failure, and it is returned so the pool's Future carries it back to the owner.
 */
package com.renrazo.salesforce.util.sanitychecker;

import com.zalroro.sfdc.partner.PartnerSession;

import java.util.concurrent.Callable;

import org.apache.http.impl.client.CloseableHttpClient;

class CheckTask implements Callable<CheckResult> {
	private CloseableHttpClient httpClient;
	private PartnerSession connection;
	private String table;
	private String field;
	private String recordId;
	private String url;
	private ProgressListener progress;
	final UrlChecker owner;
	
	CheckTask(UrlChecker owner
			, CloseableHttpClient httpClient, PartnerSession connection
			, String table, String field, String recordId
			, String url, ProgressListener progress) {
		this.owner = owner;
		this.httpClient = httpClient;
		this.connection = connection;
		this.table = table;
		this.field = field;
		this.recordId = recordId;
		this.url = url;
		this.progress = progress;
	}
	
	public CheckResult runCheck() {
		// Returns null once the owner is cancelled, so neither the counters nor the listener see
		// this record.
		if (owner.isCancelled()) return null;
		CheckResult result = owner.checkUrl(httpClient, connection, table, field, recordId, url);
		progress.addChecked(1);
		if (null != result) {
			progress.addFailures(1);
			progress.onResult(result);
		}
		return result;
	}

	@Override
	public CheckResult call() {
		return runCheck();
	}
}
