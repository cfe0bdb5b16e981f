package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.partner.record.SalesforceRecord;
import com.sforce.soap.partner.SaveResult;

/*
 * An interface for processing save event results
 */
public interface SaveListener extends OperationCallback {

	/*
	 * Called after a save event occurs.
	 */
	void onSaved(int batchIndex,SalesforceRecord record,SaveResult saveResult);
	/*
	 * Called with record detail
	 */
	void onSavedDetail(int batchIndex,SalesforceRecord record,SaveResult saveResult,String recordDetails);
}
