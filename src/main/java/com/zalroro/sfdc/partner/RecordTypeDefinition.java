package com.zalroro.sfdc.partner;

/*
 * A record type of an object named in the LoginManager configuration.
 */
public class RecordTypeDefinition {
	private final String objectName;
	private final String recordTypeName;

	/**
	 * A blank record type name stands for every record type of the object.
	 */
	public RecordTypeDefinition(String objectName,String recordTypeName) {
		this.objectName = objectName;
		this.recordTypeName = recordTypeName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getRecordTypeName() {
		return recordTypeName;
	}
}
