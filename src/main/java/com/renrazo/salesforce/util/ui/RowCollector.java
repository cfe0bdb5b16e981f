/*
 * Receives each query result row, appends it to the table model and widens the shared columnWidths
 * array to the longest value seen per column. runQuery then reads those lengths to size columns.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.sfdc.partner.RowCallback;

import javax.swing.table.DefaultTableModel;

class RowCollector extends RowCallback {
	final SoqlQueryPanel owner;
    final int[] columnWidths;
	final DefaultTableModel model;
	RowCollector(SoqlQueryPanel owner, int[] columnWidths, DefaultTableModel model) {
				this.owner = owner;
				this.columnWidths = columnWidths;
				this.model = model;
	}
	@Override
	public void onRow(final int record, final String[] aRow) {
	    // Nulls become empty strings in the table, but still count as length 1 below. The row must
	    // not be longer than columnWidths, which has one slot per parsed header.
	    Object[] colCopy = new Object[aRow.length];
	    for (int i=0; i<colCopy.length; ++i) {
	        String colValue = aRow[i];
	        colCopy[i] = (null == colValue) ? "" : colValue;
	        int valueLength = (null == colValue) ? 1 : colValue.length();
	        if (valueLength>columnWidths[i]) {
	            columnWidths[i]=valueLength;
	        }
	    }
	    model.addRow(colCopy);
	}
}
