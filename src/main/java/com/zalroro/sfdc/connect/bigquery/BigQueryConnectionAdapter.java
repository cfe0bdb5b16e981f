/*
 * Leaves both enable-listener callbacks empty, so a subclass overrides only those it needs.
 */
package com.zalroro.sfdc.connect.bigquery;

public class BigQueryConnectionAdapter implements BigQueryEnableListener 
{
	@Override
	public void enabledChanged(BigQueryConnection p_connection, boolean p_enabled) 
	{
	}
	
	@Override
	public void statusChanged(BigQueryConnection p_connection, boolean p_enabled) 
	{
	}
}
