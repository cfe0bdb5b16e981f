package com.renrazo.copystormdatabase.querytool;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Receives the rows of a query run a batch at a time, and can cancel the run.
 */
public abstract class QueryCallback {
	private static Log log = LogFactory.getLog(QueryCallback.class);

	public abstract void onRows(List<ResultRow> rows);

	/**
	 * Checked before each batch; true stops the run.
	 */
	public boolean isCancelled() {
		return false;
	}

	public void onError(String message, Exception cause) {
		log.error(message, cause);
	}
}
