/*
 * Shows a Swing form for the BigQuery dataset name and create flag, bound to the connection's
 * shared settings object. buildUi lays out two input rows, then a status message about the
 * credentials environment variable, then a filler row. Text edits and checkbox clicks are written
 * back through DataSetNameListener and CreateDataSetListener. refresh copies the settings into the
 * fields later, on the Swing thread, through RefreshPanelTask. The input fields are
 * package-visible so that those helper classes can reach them.
 */
package com.zalroro.sfdc.connect.bigquery;

import com.zalroro.sfdc.connect.FormLayoutHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

//=============================================================================
/**
 * Swing panel to support BigQuery settings.
 */
//=============================================================================
public class BigQueryPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Read once, in buildUi; the success message appears only when the variable names an existing
	 * regular file.
	 */
	private static final String CREDENTIALS_ENV_VAR = "GOOGLE_APPLICATION_CREDENTIALS";

	/**
	 * Package-visible so the listener and refresh classes can read and set them; they are assigned
	 * in buildUi, which the constructor calls.
	 */
	JTextField		dataSetField 			= null;
	JCheckBox		createDataSetCheckBox	= null;

	/**
	 * Assigned only in buildUi's success branch; otherwise it stays null.
	 */
	private File 	credentialsFile;
	
	private FormLayoutHelper layout = new FormLayoutHelper();
	
	/**
	 * settings is the connection's own instance, taken once in the constructor, so the listeners'
	 * writes reach the connection directly.
	 */
	BigQueryConnection connection;
	BigQuerySettings settings;
	
	//-------------------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------------------
	public BigQueryPanel(BigQueryConnection p_connection)
	{
		this.connection = p_connection;
		settings = connection.getBigQuerySettings();
		
		buildUi();
	}

	//-------------------------------------------------------------------------
	// Add one row
	//-------------------------------------------------------------------------
	private void addRow(
		JPanel 		p_parent,
		int 		p_row,
		String 		p_labelContent,
		JComponent 	p_component,
		String 		p_tooltip,
		boolean		p_fill)
	{
		// The label goes in column 0 and the component in column 1, and both get the same tooltip.
		JLabel label = layout.createLabel(p_labelContent, p_tooltip);
		p_component.setToolTipText(p_tooltip);

		p_parent.add(label, layout.labelConstraints(0, p_row));
		GridBagConstraints c = layout.fieldConstraints(1, p_row);
		
		// When p_fill is false, the component keeps its preferred width instead of stretching, as
		// the checkbox does.
		if (!p_fill)
			c.fill = GridBagConstraints.NONE;
		
		p_parent.add(p_component, c);
	}
	
	//-------------------------------------------------------------------------
	// Build the UI
	//-------------------------------------------------------------------------
	private void buildUi() 
	{
		JPanel 	p 	= this;
		p.setLayout(new GridBagLayout());
        final String credentialsNotSet = "<html>ERROR: Credentials for connecting to BigQuery are not specified.<br><br>"
        	+ "Set the environment variable "
        	+ CREDENTIALS_ENV_VAR
        	+ "<br>to a json credentials file and relaunch CopyStorm.</html>";
        final String credentialFileNotFound = "<html>ERROR: " 
		   + CREDENTIALS_ENV_VAR 
		   + " is set to a json credentials file but the<br>file was not found.<br><br>";
        final String credentialsEnvNotFile = "<html>ERROR: " 
        		   + CREDENTIALS_ENV_VAR 
        		   + " is not set to a file name.<br><br>";

        // The rows used are 0 for the dataset, 1 for the checkbox, 2 for the status message and 3
        // for the filler.
        int row = 0;
		dataSetField 			= new JTextField();
		createDataSetCheckBox	= new JCheckBox();
		createDataSetCheckBox.setSelected(false);
		createDataSetCheckBox.setOpaque(false);
		
		// Add all the parameter fields to the panel
		addRow(p, row++, "Data Set Name", dataSetField, "Name of the BigQuery dataset into which Salesforce data will be copied.", true);
		addRow(p, row++, "Create Data Set", createDataSetCheckBox, "If checked and the dataset does "
			+ " not exist in BigQuery then create the dataset.", false);

		// getenv returns null when the variable is unset, and isAllBlank treats null, empty and
		// whitespace-only values alike, giving the "not set" message.
		String credentialFileName = System.getenv(CREDENTIALS_ENV_VAR);
		
		// Emit an error message if credentials to connect to BigQuery are not set
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx		= 0; 
		gc.gridy		= row++;
		// The message spans both columns and has a 15-pixel top gap to set it apart from the
		// inputs.
		gc.gridwidth	= 2;
		gc.anchor		= GridBagConstraints.WEST;
		gc.insets		= new Insets(15, 5, 0, 5);

		if(StringUtils.isAllBlank(credentialFileName))
			p.add(new JLabel(credentialsNotSet), gc);
		else
		{
			// This local variable shadows the field, which is assigned only once the file checks
			// pass.
			File credentialsFile = new File(credentialFileName);
			// The checks run in order: the path is missing, the path exists but is not a regular
			// file (for example a directory), or the path is accepted.
			if(!credentialsFile.exists())
				p.add(new JLabel(credentialFileNotFound + credentialFileName + "</html>"), gc);
			else if(!credentialsFile.isFile())
				p.add(new JLabel(credentialsEnvNotFile + credentialFileName + "</html>"), gc);
			else
			{
				p.add(
					new JLabel("<html>" 
						+ "BigQuery Credentials were succesfully located at:<br><br>" 
						+ credentialFileName 
						+ "</html>"), gc);
				this.credentialsFile = credentialsFile;
			}
		}

		// Glue to push everything to the top
        p.add(new JLabel(), layout.fillerConstraints(0, row++));
        
		// Stored values are copied in before the listeners are attached, so these initial writes
		// do not trigger DataSetNameListener or CreateDataSetListener.
		dataSetField.setText(settings.getDataSetName());
		createDataSetCheckBox.setSelected(settings.isCreateDataSet());

        //add listeners only after the fields are actually initialized
		dataSetField.getDocument().addDocumentListener(new DataSetNameListener(this));
		createDataSetCheckBox.addActionListener(new CreateDataSetListener(this));
    }
	
	//-------------------------------------------------------------------------
	// Refresh Panel
	//-------------------------------------------------------------------------
	public void refresh() 
	{
		// Run on the Swing thread
		SwingUtilities.invokeLater(new RefreshPanelTask(this));
	}
    
  	// Enable/Disable UI fields
  	public void setEnabledUI(final boolean p_enabled)
  	{
		// Toggles only the two inputs; the status label is not affected.
		Arrays.asList(
			new JComponent[] { 
				dataSetField,
				createDataSetCheckBox,			
			}).forEach(c -> { if (null != c) c.setEnabled(p_enabled); } );
  	}

	
}
