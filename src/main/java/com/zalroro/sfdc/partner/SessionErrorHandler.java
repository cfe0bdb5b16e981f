package com.zalroro.sfdc.partner;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Decides what a failed call made through a session does next.
 */
public class SessionErrorHandler {
	private static Log log = LogFactory.getLog(SessionErrorHandler.class);

	/**
	 * A failure caused by a network error is worth one more try; any other is reported as it is.
	 */
	public JobEvent handle(Exception ex) {
		for (Throwable t = ex; null != t; t = t.getCause()) {
			if (t instanceof IOException) {
				log.info("Retrying after a network error",ex);
				return new JobEvent(true,null);
			}
		}
		return new JobEvent(false,ex);
	}
}
