/*
 * Passes each report, with its exception, to this class's log at error level, through one instance
 * created when the class loads.
 */
package com.renrazo.copystorm.license;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Records why a licence was not granted.
 */
public class LicenseLogger {
	private static final LicenseLogger instance = new LicenseLogger();
	private final Log log = LogFactory.getLog(LicenseLogger.class);

	public static LicenseLogger getInstance() {
		return instance;
	}

	public void reportError(String message, Exception e) {
		log.error(message, e);
	}
}
