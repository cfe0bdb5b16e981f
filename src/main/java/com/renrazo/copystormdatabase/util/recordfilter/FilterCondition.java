package com.renrazo.copystormdatabase.util.recordfilter;

import java.util.List;

/**
 * Compares a field, named by its path from the filtered object, with a value written as text.
 */
public class FilterCondition {
	private final List<String> fieldPath;
	private final FilterOperator operator;
	private final String value;

	public FilterCondition(List<String> fieldPath, FilterOperator operator, String value) {
		this.fieldPath = fieldPath;
		this.operator = operator;
		this.value = value;
	}

	public List<String> getFieldPath() {
		return fieldPath;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}
}
