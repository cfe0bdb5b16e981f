/*
 * On each click, copies the checkbox state into the panel's shared settings.
 */
package com.zalroro.sfdc.connect.bigquery;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//=============================================================================
/**
 * Stores the create data set checkbox state in the settings
 */
//=============================================================================
class CreateDataSetListener implements ActionListener 
{
	final BigQueryPanel panel;
	
	CreateDataSetListener(BigQueryPanel p_panel)
	{
		this.panel 	= p_panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) 
	{
		// Only the settings change; the enable listeners are not refreshed, because the flag does
		// not affect isComplete.
		panel.settings.setCreateDataSet(panel.createDataSetCheckBox.isSelected());
		
	}

}
