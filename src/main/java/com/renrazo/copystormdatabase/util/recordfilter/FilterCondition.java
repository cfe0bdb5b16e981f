package com.renrazo.copystormdatabase.util.recordfilter;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Compares a field, named by its path from the filtered object, with a value written as text.
 */
@Getter
@AllArgsConstructor
public class FilterCondition {
	private final List<String> fieldPath;
	private final FilterOperator operator;
	private final String value;
}
