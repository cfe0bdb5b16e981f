package com.zalroro.sfdc.partner.image.ws;

/**
 * One image of an object's field, with its content type.
 */
public class ImageContent {
	final String objectName;
	final String fieldName;
	final String contentType;
	final byte[] bytes;

	ImageContent(String objectName, String fieldName, String contentType, byte[] bytes) {
		this.objectName = objectName;
		this.fieldName = fieldName;
		this.contentType = contentType;
		this.bytes = bytes;
	}
}
