/*
 * Pairs a queried record id with its http URL for one check task.
 */
package com.renrazo.salesforce.util.sanitychecker;

class RecordUrl {
	String recordId;
	String url;
	final UrlChecker owner;
	
	public RecordUrl(UrlChecker owner, String recordId, String url) {
		this.owner = owner;
		this.recordId = recordId;
		this.url = url;
	}

}
