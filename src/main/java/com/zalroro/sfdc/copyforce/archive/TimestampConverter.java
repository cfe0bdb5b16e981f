package com.zalroro.sfdc.copyforce.archive;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Turns dates into JDBC timestamps; null stays null.
 */
class TimestampConverter {
	Timestamp toTimestamp(Date date) {
		return (null == date) ? null : new Timestamp(date.getTime());
	}
}
