package com.zalroro.sfdc.copyforce.metadata;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A copied field: its name, the name of its copy column and the column's java.sql.Types type.
 */
@Getter
@AllArgsConstructor
public class FieldMetadata {
	private final String name;
	private final String copyForceName;
	private final int type;
}
