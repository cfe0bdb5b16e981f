package com.zalroro.sfdc.partner.record;

import com.sforce.soap.partner.sobject.SObject;

/*
 * The Organization record of the org a session is logged into.
 */
public class OrganizationRecord extends SObjectRecord {

	public OrganizationRecord(SObject sobject) {
		super(sobject);
	}

	/**
	 * Null when the org has no namespace.
	 */
	public String getNamespacePrefix() {
		return (String) sobject.getField("NamespacePrefix");
	}
}
