/*
 * Holds the content type and the bytes of one image fetched by SalesforceImageReader.
 */
package com.zalroro.sfdc.partner.image.ws;

class ImageData {
	String contentType;
	byte[] bytes;
	final SalesforceImageReader owner;
	
	public ImageData(SalesforceImageReader owner, String contentType, byte[] bytes) {
		this.owner = owner;
		this.contentType = contentType;
		this.bytes = bytes;
	}
}
