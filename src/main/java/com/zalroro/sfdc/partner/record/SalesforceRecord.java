package com.zalroro.sfdc.partner.record;

/*
 * A record of a Salesforce object.
 */
public interface SalesforceRecord {
	/**
	 * The API name of the record's object.
	 */
	String getObjectName();
}
