package com.zalroro.sfdc.partner;

import java.util.Optional;

/*
 * The outcome of handling a failure: whether to try again, and the exception to report when not.
 */
public class JobEvent {
	private final boolean retry;
	private final Throwable exception;

	public JobEvent(boolean retry,Throwable exception) {
		this.retry = retry;
		this.exception = exception;
	}

	public boolean isRetry() {
		return retry;
	}

	/**
	 * Empty when there is nothing to report.
	 */
	public Optional<Throwable> getException() {
		return Optional.ofNullable(exception);
	}
}
