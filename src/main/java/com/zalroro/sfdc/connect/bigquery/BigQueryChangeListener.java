package com.zalroro.sfdc.connect.bigquery;

import com.zalroro.sfdc.connect.DecoratorBase;

//=============================================================================
/**
 * BigQuery connection change listener
 */
//=============================================================================
public interface BigQueryChangeListener extends DecoratorBase<BigQueryConnection>
{

}
