package com.renrazo.salesforce.util.sanitychecker;

public enum FailureType {
	/** The request timed out */
	Timeout,
	/** No status line was returned */
	NoResponse,
	/** The URL responded with a status other than 200 */
	HttpResponseNotOK,
	/** Any other error; the exception is recorded for diagnosis */
	UnexpectedException,
}
