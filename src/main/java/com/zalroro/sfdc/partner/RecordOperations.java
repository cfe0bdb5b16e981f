package com.zalroro.sfdc.partner;

/*
 * Marks the services that write records to Salesforce.
 */
public interface RecordOperations {
}
