/*
 * Adds to RecordOperations a call that saves a session's records and returns their SaveResult
 * list.
 */
package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.partner.record.SalesforceRecord;
import com.sforce.soap.partner.SaveResult;

import java.util.List;

public interface RecordSaver extends RecordOperations {
	/*
	 * Saves a list of records.
	 */
	public List<SaveResult> save(PartnerSession session,List<SalesforceRecord> records);
}
