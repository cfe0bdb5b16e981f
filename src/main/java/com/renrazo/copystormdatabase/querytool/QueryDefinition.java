package com.renrazo.copystormdatabase.querytool;

import com.renrazo.copystormdatabase.util.recordfilter.RecordFilterModel;

import lombok.Data;

/**
 * The records a query finds: those of an object meeting the filter, fetched batchSize at a time.
 */
@Data
public class QueryDefinition {
	private String objectName;
	private RecordFilterModel filterModel = new RecordFilterModel();
	private int batchSize = 1000;
}
