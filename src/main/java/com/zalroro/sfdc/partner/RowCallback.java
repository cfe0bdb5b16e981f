package com.zalroro.sfdc.partner;

/**
 * Receives the rows of a query one at a time, each as its values in the order the SOQL names the
 * columns.
 */
public abstract class RowCallback {

	/**
	 * Called once per row. row counts from 0 across every page of the query.
	 */
	public abstract void onRow(int row, String[] values);
}
