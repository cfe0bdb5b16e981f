/*
 * Serves as an ArchiveContext that never reports cancellation, ignores progress and change
 * notices, and logs failures at error level.
 */
package com.zalroro.sfdc.copyforce.archive;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The context of calls made without one: never cancelled, failures logged.
 */
public class DefaultArchiveControl implements ArchiveContext {
	private static Log log = LogFactory.getLog(DefaultArchiveControl.class);

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void progress(String objectName) {
	}

	@Override
	public void markChanged() {
	}

	@Override
	public void failed(String objectName, Exception cause) {
		// Builds a message such as "Archive of Account failed", so both overloads log the same
		// way.
		failed(objectName, "Archive of " + objectName + " failed", cause);
	}

	@Override
	public void failed(String objectName, String message, Exception cause) {
		log.error(message, cause);
	}
}
