package com.renrazo.copystormdatabase.querytool;

import com.renrazo.copystormdatabase.util.recordfilter.RecordFilterModel;

/**
 * The records a query finds: those of an object meeting the filter, fetched batchSize at a time.
 */
public class QueryDefinition {
	private String objectName;
	private RecordFilterModel filterModel = new RecordFilterModel();
	private int batchSize = 1000;

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public RecordFilterModel getFilterModel() {
		return filterModel;
	}

	public void setFilterModel(RecordFilterModel filterModel) {
		this.filterModel = filterModel;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
}
