/*
 * Copies the current settings into the panel's two inputs.
 */
package com.zalroro.sfdc.connect.bigquery;

//=============================================================================
/**
 * Copies the settings back into the panel fields
 */
//=============================================================================
class RefreshPanelTask implements Runnable 
{
	final BigQueryPanel panel;

	RefreshPanelTask(BigQueryPanel p_panel)
	{
		this.panel 	= p_panel;
	}
	
	@Override
	public void run() 
	{
		// Run later through invokeLater, on the Swing thread; a null name clears the field.
		panel.dataSetField.setText(panel.settings.getDataSetName());
		// setSelected fires no action event, so CreateDataSetListener does not run again.
		panel.createDataSetCheckBox.setSelected(panel.settings.isCreateDataSet());
	}
	
}
