package com.zalroro.sfdc.copyforce.metadata;

import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;

/**
 * A copied object: its name, the name of its copy table and its fields, found by name in any case.
 */
@Getter
public class ObjectMetadata {
	private final String name;
	private final String copyForceName;
	@Getter(lombok.AccessLevel.NONE)
	private final Map<String, FieldMetadata> fields = new TreeMap<String, FieldMetadata>(String.CASE_INSENSITIVE_ORDER);

	public ObjectMetadata(String name, String copyForceName) {
		this.name = name;
		this.copyForceName = copyForceName;
	}

	void addField(FieldMetadata field) {
		fields.put(field.getName(), field);
	}

	/**
	 * Returns the field, or null when the object has none of that name.
	 */
	public FieldMetadata findField(String fieldName) {
		return fields.get(fieldName);
	}
}
