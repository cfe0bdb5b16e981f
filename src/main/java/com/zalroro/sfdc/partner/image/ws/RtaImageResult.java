package com.zalroro.sfdc.partner.image.ws;

/**
 * One rich-text image with the eid, feoid and refid of the rtaImage URL it was read for.
 */
public class RtaImageResult {
	final String contentType;
	final String eid;
	final String feoid;
	final String refid;
	final byte[] bytes;

	RtaImageResult(String contentType, String eid, String feoid, String refid, byte[] bytes) {
		this.contentType = contentType;
		this.eid = eid;
		this.feoid = feoid;
		this.refid = refid;
		this.bytes = bytes;
	}
}
