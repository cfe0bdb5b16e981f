/*
 * Holds one failed URL check: the record's table, field and id, the HTTP status code, the URL and
 * the failure kind, plus an optional exception attached after construction through setException.
 */
package com.renrazo.salesforce.util.sanitychecker;

public class CheckResult {
	private String table;
	private String field;
	private String value;
	private int statusCode;
	private String url; 
	private FailureType failure;
	private Exception exception = null;
	
	public CheckResult(String table, String field, String id, int statusCode, String url, FailureType failure) {
		this.table = table;
		this.field = field;
		// The id argument is stored as the value, so getValue returns the record id.
		this.value = id;
		this.statusCode = statusCode;
		this.url = url;
		this.failure = failure;
	}
	
	void setException(Exception e) {
		this.exception = e;
	}

	public String getTable() {
		return table;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getUrl() {
		return url;
	}

	public FailureType getFailure() {
		return failure;
	}
	
	public Exception getException() {
		return exception;
	}
	
	@Override
	public String toString() {
		// Renders as table.field=value : status : failure : url; a null failure would make name()
		// throw NullPointerException.
		return getTable() + "." + getField() + "=" + getValue() + " : " + getStatusCode() + " : " + getFailure().name() + " : " + getUrl();
	}
}
