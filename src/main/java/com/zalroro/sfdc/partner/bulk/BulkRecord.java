/*
 * Builds a record for a bulk update result by pairing each column name with the row value at the
 * same position, and reports the given object name.
 */
package com.zalroro.sfdc.partner.bulk;

import com.zalroro.sfdc.partner.record.SObjectRecord;

import java.util.List;

class BulkRecord extends SObjectRecord {
	private String objectName;
	final BulkUpdater owner;
	BulkRecord(BulkUpdater owner, String objectName, List columns, String [] row) {
		super(null);
		this.owner = owner;
		this.objectName = objectName;
		int i = 0;
		// The row needs at least one value per column; values are matched by index.
		for (Object o : columns) {
			String columnName = (String)o;
			String value = row[i++];
			setValue(columnName, value);
		}
	}
	@Override
	public String getObjectName() {
		return objectName;
	}

}
