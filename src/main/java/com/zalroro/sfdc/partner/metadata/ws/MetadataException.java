/*
 * Carries a message and, through the two-argument constructor, the exception that caused the
 * failure.
 */
package com.zalroro.sfdc.partner.metadata.ws;

/**
 * Checked exception for metadata errors.
 */
public class MetadataException extends Exception {
	private static final long serialVersionUID = 1L;

	public MetadataException(String msg) {
		super(msg);
	}

	public MetadataException(String msg, Exception ex) {
		super(msg, ex);
	}
}
