package com.zalroro.sfdc.partner.record;

import com.sforce.soap.partner.sobject.SObject;

/*
 * A record held in a partner API SObject.
 */
public class SObjectRecord implements SalesforceRecord {
	protected final SObject sobject;

	/**
	 * A null SObject starts an empty one.
	 */
	public SObjectRecord(SObject sobject) {
		this.sobject = null == sobject ? new SObject() : sobject;
	}

	public void setValue(String fieldName,Object value) {
		sobject.setField(fieldName, value);
	}

	@Override
	public String getObjectName() {
		return sobject.getType();
	}
}
