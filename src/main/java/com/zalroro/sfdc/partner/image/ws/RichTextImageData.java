/*
 * Holds the content type and the bytes of one image fetched by RichTextImageReader.
 */
package com.zalroro.sfdc.partner.image.ws;

class RichTextImageData {
	String contentType;
	byte[] bytes;
	final RichTextImageReader owner;

	RichTextImageData(RichTextImageReader owner, String contentType, byte[] content) {
		this.owner = owner;
		this.contentType = contentType;
		this.bytes = content;
	}
}
