package com.renrazo.copystormdatabase.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats values as text the way Salesforce writes them.
 */
public class ValueFormatter {
	/**
	 * A date and time in UTC, e.g. 2024-01-31T17:05:00.000Z.
	 */
	public static String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
