/*
 * Holds the BigQuery dataset name and the create-dataset flag, and counts as complete once the
 * name is not blank.
 */
package com.zalroro.sfdc.connect.bigquery;

import com.zalroro.sfdc.connect.ConnectionSettings;

import org.apache.commons.lang3.StringUtils;

//=============================================================================
/**
 * BigQuery settings
 */
//=============================================================================
public class BigQuerySettings extends ConnectionSettings
{
	/**
	 * null until set; null, empty and whitespace-only names all make isComplete false.
	 */
	private String 		dataSetName;
	/**
	 * Starts false here, though BigQueryConnection.restoreState uses true when the saved attribute
	 * is missing.
	 */
	private boolean		createDataSet	= false;

	//-------------------------------------------------------------------------
	// Complete when a data set name is given
	//-------------------------------------------------------------------------
	@Override
	public boolean isComplete() 
	{
		// For example, null, "" and "  " give false, and "sales" gives true.
		return !StringUtils.isBlank(getDataSetName());
	}

	//-------------------------------------------------------------------------
	// Data Set Setters/Getters
	//-------------------------------------------------------------------------
	public String getDataSetName() 
	{
		return dataSetName;
	}

	public void setDataSetName(String p_dataSetName) 
	{
		this.dataSetName = p_dataSetName;
	}

	public boolean isCreateDataSet() 
	{
		return createDataSet;
	}

	public void setCreateDataSet(boolean p_createDataSet) 
	{
		this.createDataSet = p_createDataSet;
	}

}
