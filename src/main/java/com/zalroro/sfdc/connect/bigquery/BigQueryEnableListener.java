package com.zalroro.sfdc.connect.bigquery;

import com.zalroro.sfdc.connect.ListenerBase;

//=============================================================================
/**
 * BigQuery Enable Listener Interface.
 */
//=============================================================================
public interface BigQueryEnableListener extends ListenerBase<BigQueryConnection>
{
	// Empty
}
