package com.renrazo.salesforce.util.sanitychecker;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.rest.RestConnectionFactory;
import com.zalroro.sfdc.partner.rest.RestQueryRunner;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.execchain.RequestAbortedException;

public class UrlChecker {
	private int queryLimit = 2000;
	private int threadCount = 50;
	private Integer timeoutSeconds = 60;
	private boolean reportTimeouts = false;
	private boolean cancelled = false; // Indicates that the session should be aborted
	
	final CheckResult checkUrl(CloseableHttpClient client, PartnerSession connection
			, String table, String field, String id, String url) {
		CheckResult retval = null;
		CloseableHttpResponse response = null;
		try {
			URIBuilder builder = new URIBuilder(url);
			HttpHead get = new HttpHead(builder.toString());
			
			get.addHeader("Authorization", "OAuth " + connection.getSessionId());
		    response = client.execute(get);
		    StatusLine status = response.getStatusLine();
		    if (null == status) {
		    	retval = new CheckResult(table, field, id, 0, url, FailureType.NoResponse);
		    } else
		    if (HttpStatus.SC_OK != status.getStatusCode()) {
		    	retval = new CheckResult(table, field, id, status.getStatusCode(), url, FailureType.HttpResponseNotOK);
		    }
		} catch (SocketTimeoutException e) {
			if (reportTimeouts) {
		    	retval = new CheckResult(table, field, id, HttpStatus.SC_REQUEST_TIMEOUT, url, FailureType.Timeout);
		    }
		} catch (ConnectionPoolTimeoutException e) {
			if (reportTimeouts) {
		    	retval = new CheckResult(table, field, id, HttpStatus.SC_REQUEST_TIMEOUT, url, FailureType.Timeout);
		    }
		} catch (RequestAbortedException e) {
			// Aborted requests are not reported
	    } catch (Exception e) {
	    	retval = new CheckResult(table, field, id, HttpStatus.SC_EXPECTATION_FAILED, url, FailureType.UnexpectedException);
	    	retval.setException(new Exception("Error Testing " + url + " for " + table + "." + field + " = " + id, e));
	    } finally {
	    	if (null != response) {
	    		HttpClientUtils.closeQuietly(response);
	    	}
	    	connection.releaseRequest();
	    }
		return retval;
	}
	
	private List<CheckResult> collectResults(Collection<Future<CheckResult>> instances) {
		List<CheckResult> retval = new ArrayList<CheckResult>();
		// Collect any completed checks
		Set<Future<CheckResult>> jobs2Remove = new HashSet<Future<CheckResult>>();
		for (Future<CheckResult> job : instances) {
			if (job.isDone()) {
				jobs2Remove.add(job);
			}
		}
		if (jobs2Remove.isEmpty()) return retval;
		instances.removeAll(jobs2Remove);
		for (Future<CheckResult> job : jobs2Remove) {
			CheckResult result = null;
			try {
				result = job.get();
			} catch (InterruptedException | ExecutionException x) {
				// Propagated without being declared
				throw sneakyThrow(x);
			}
			if (null == result) continue;
			retval.add(result);
		}
		return retval;
	}
	
	/**
	 * Find any records with URL's that cannot be resolved
	 */
	public List<CheckResult> findInvalidUrls(PartnerSession connection, String objectName
			, String fieldName, String whereClause, ProgressListener progress) {
		List<CheckResult> retval = new ArrayList<CheckResult>();
		RestQueryRunner queryEngine = new RestQueryRunner();
		queryEngine.setQueryAll(true);
		ExecutorService pool = Executors.newFixedThreadPool(threadCount);
		CloseableHttpClient client;
		Set<Future<CheckResult>> instances = new HashSet<Future<CheckResult>>();
		cancelled = false;
		
		// Save the standard timeout
		int timeoutMillis = connection.getConnectorConfig().getReadTimeout();
		try {
			if (null != timeoutSeconds) {
				connection.getConnectorConfig().setReadTimeout((timeoutSeconds > 0) ? timeoutSeconds * 1000 : 200); //Smallest timeout allowed
			}
			client = new RestConnectionFactory().create(connection).createHttpClient();
		} finally {
			// Reset the timer
			connection.getConnectorConfig().setReadTimeout(timeoutMillis);
		}
		progress.begin();
		
		String lastId = null;
		List<String> conditions = new ArrayList<String>();
		if (!StringUtils.isBlank(whereClause)) {
			conditions.add("(" + whereClause + ")");
		}
		boolean lastIdMoved = false;
		while (!isCancelled()) { // This loop is for repeating queries
			if (null != lastId) {
				String sinceId = "Id>'" + lastId + "'";
				if (lastIdMoved) {
					conditions.set(conditions.size()-1, sinceId);
				} else {
					conditions.add(sinceId);
					lastIdMoved = true;
				}
			}
			String query = "SELECT Id," + fieldName +
					" FROM " + objectName +
					(conditions.isEmpty() ? "" : " WHERE " + StringUtils.join(conditions, " AND "))
					+ " ORDER BY Id ASC LIMIT " + queryLimit;
			
			// Rows will be collected here
			List<RecordUrl> rows = new ArrayList<RecordUrl>();
			queryEngine.query(connection, query, new UrlRowCollector(this, rows));
			
			if (rows.isEmpty()) {
				break; // All rows processed, we're done with the table
			}
			progress.addRecords(rows.size());
			
			lastId = rows.get(rows.size()-1).recordId;
			if (isCancelled()) break;
			// Let the thread pool run through each row
			for (RecordUrl record : rows) {
				Future<CheckResult> instance = pool.submit(new CheckTask(this, client, connection, objectName, fieldName, record.recordId, record.url, progress));
				instances.add(instance);
			}

			// Collect any completed checks
			Thread.yield(); // Give the threads a little time
			List<CheckResult> list = collectResults(instances);
			if (!list.isEmpty()) {
				retval.addAll(list);
			}
		}
		pool.shutdown();
		boolean isComplete;
		do {
			isComplete = false;
			try {
				isComplete = pool.awaitTermination(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Do nothing
			}
			// Collect any completed checks
			List<CheckResult> list = collectResults(instances);
			if (!list.isEmpty()) {
				retval.addAll(list);
			}
		} while (!isComplete || !instances.isEmpty());
		progress.finish(isCancelled());
		return retval;
	}

	/**
	 * Returns the number of seconds before an url connection will timeout.  A null value keeps the connection's
	 * standard timeout; zero or a negative value uses 200 milliseconds.
	 */
	public Integer getTimeoutSeconds() {
		return timeoutSeconds;
	}

	/**
	 * Sets the number of seconds before an url connection will timeout.  A null value keeps the connection's
	 * standard timeout; zero or a negative value uses 200 milliseconds.
	 */
	public void setTimeoutSeconds(Integer timoutSeconds) {
		this.timeoutSeconds = timoutSeconds;
	}

	/**
	 * @see #setQueryLimit(int)
	 */
	public int getQueryLimit() {
		return queryLimit;
	}

	/**
	 * The maximum number of records fetched per query.
	 */
	public void setQueryLimit(int recordLimit) {
		this.queryLimit = recordLimit;
	}

	/**
	 * How many threads are used to perform the URL testing.
	 */
	public int getThreadCount() {
		return threadCount;
	}

	/**
	 * Sets the number of thread for connecting to URL's.
	 */
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	/** See {@link #setReportTimeouts(boolean)} */
	public boolean isReportTimeouts() {
		return reportTimeouts;
	}

	/** Indicates that timeouts should be reported as individual results or not */
	public void setReportTimeouts(boolean reportTimeouts) {
		this.reportTimeouts = reportTimeouts;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Allows the class to be cancelled. */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
