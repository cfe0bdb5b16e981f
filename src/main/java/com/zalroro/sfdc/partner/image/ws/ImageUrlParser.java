/*
 * Text helpers for rich-text images: they recognise rtaImage servlet URLs, pull them out of img
 * tags and src attributes, and split their query strings into a case-insensitive map.
 */
package com.zalroro.sfdc.partner.image.ws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class ImageUrlParser {

	/**
	 * True when the text contains the servlet path anywhere; null or blank text gives false.
	 */
	public boolean isRtaImageUrl(String rtaImageUrl) {
		if (StringUtils.isBlank(rtaImageUrl)) {
			return false;
		} else if (rtaImageUrl.contains("/servlet/rtaImage?")) {
			return true;
		} else {
			return false;
		}
	}

	public String extractSrc(String field) {
		Pattern pat = Pattern.compile("([a-z]+)=\"([^\"]+)\"");
		Matcher matcher = pat.matcher(field);
		while (matcher.find()) {
			String name = matcher.group(1);
			if ("src".equalsIgnoreCase(name)) {
				// Entities are unescaped first, so "&amp;" becomes "&". The first src that holds
				// an rtaImage URL is returned, otherwise null.
				String url = StringEscapeUtils.unescapeHtml4(matcher.group(2));
				if (isRtaImageUrl(url)) {
					return url;
				}
			}
		}
		return null;
	}

	public Map<String, String> parseQuery(String query) {
		Pattern pat = Pattern.compile("([a-z]+)=([^&]+)");
		// Keys match case-insensitively and a repeated key keeps its last value. For example,
		// "eid=A1&refid=C3" gives eid A1 and refid C3.
		Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		Matcher m = pat.matcher(query);
		while (m.find()) {
			result.put(m.group(1), m.group(2));
		}
		return result;
	}

	public List<String> findImgTags(String contents) {
		// The match stops at the first '>', and a tag is kept only if it contains the servlet
		// path.
		Pattern pat = Pattern.compile("<img\\s+[^>]+?>", Pattern.CASE_INSENSITIVE);
		List<String> result = new ArrayList<String>();
		Matcher matcher = pat.matcher(contents);
		while (matcher.find()) {
			String imgTag = matcher.group(0);
			if (this.isRtaImageUrl(imgTag)) {
				result.add(imgTag);
			}
		}
		return result;
	}
}
