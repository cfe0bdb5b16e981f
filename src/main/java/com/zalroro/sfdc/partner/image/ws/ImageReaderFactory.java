/*
 * Always hands out a new RichTextImageReader.
 */
package com.zalroro.sfdc.partner.image.ws;

public class ImageReaderFactory {

	public ImageReader createReader() {
		ImageReader result = null;
		result = new RichTextImageReader();
		return result;
	}

}
