/*
 * Checked exception for an image request that returns a non-200 status.
 */
package com.zalroro.sfdc.partner.image.ws;

public class ImageReadException extends Exception {
	private static final long serialVersionUID = 1L;
	public ImageReadException(String message) {
		super(message);
	}
}
