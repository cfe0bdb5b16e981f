package com.zalroro.sfdc.partner;

/*
 * A field named in the LoginManager configuration, registered for queries.
 */
public class FieldDefinition {
	private final String objectName;
	private final String fieldName;

	public FieldDefinition(String objectName,String fieldName) {
		this.objectName = objectName;
		this.fieldName = fieldName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
