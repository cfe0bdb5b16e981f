package com.zalroro.sfdc.partner;

import com.sforce.soap.partner.sobject.SObject;

/*
 * Record listener interface
 */
public interface RecordListener extends OperationCallback {
	/**
	 * Called for each record received.
	 */
	void onRecord(int batchIndex,SObject record);

}
