package com.renrazo.copystormdatabase.querytool;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One record a query found.
 */
@Getter
@AllArgsConstructor
public class ResultRow {
	private final String id;
}
