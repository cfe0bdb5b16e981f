package com.zalroro.sfdc.connect.bigquery;

import com.zalroro.swing.DocumentChangeAdapter;

//=============================================================================
/**
 * Syncs the data set name from the text field into the settings
 */
//=============================================================================
class DataSetNameListener extends DocumentChangeAdapter 
{		
	final BigQueryPanel panel;
	
	DataSetNameListener(BigQueryPanel p_panel)
	{
		this.panel 	= p_panel;
	}
	
	@Override
	public void documentChanged() 
	{
		// Every edit, including one that empties the field, is stored and listeners are
		// re-evaluated, so the enabled state follows the name as it is typed.
		panel.settings.setDataSetName(panel.dataSetField.getText());
		panel.connection.refreshListeners();
	}
	
}
