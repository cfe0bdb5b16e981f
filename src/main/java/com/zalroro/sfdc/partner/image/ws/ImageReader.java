/*
 * Contract for fetching rich-text images, either as an RtaImageResult from an image URL or as an
 * ImageContent tagged with object and field.
 */
package com.zalroro.sfdc.partner.image.ws;

import com.zalroro.sfdc.partner.PartnerSession;

public interface ImageReader {
	void setTimeout(int timeoutMillis);
	RtaImageResult getImage(PartnerSession session, String rtaImageUrl, String recordId, String fld) throws Exception;
	ImageContent getContent2(PartnerSession session, String objectName, String fieldName, String rtaImageUrl) throws Exception;
}
