/*
 * Holds the BigQuery target settings, a dataset name and a create flag, and saves them as
 * attributes on a credentials XML element. The settings object is shared with a lazily built
 * BigQueryPanel, which writes user edits into it. restoreState and clear change the settings, then
 * refresh the panel and then tell the enable listeners whether the settings are complete. Generic
 * listeners and decorators are cast to the BigQuery listener types and passed to the typed add and
 * remove methods.
 */
package com.zalroro.sfdc.connect.bigquery;

import com.zalroro.sfdc.connect.ConfigurableModel;
import com.zalroro.sfdc.connect.ConnectionSettings;
import com.zalroro.sfdc.connect.DecoratorBase;
import com.zalroro.sfdc.connect.ListenerBase;
import com.zalroro.util.XmlHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//=============================================================================
/**
 * BigQuery
 */
//=============================================================================
public class BigQueryConnection implements ConfigurableModel 
{
	/**
	 * saveState and restoreState must use the same attribute names, or a saved dataset name reads
	 * back as missing.
	 */
	private static final String dataSetKey			= "bigQueryDataSet";
	private static final String createDataSetKey	= "bigQueryCreateDataSet";
	
	/**
	 * The same instance is handed to the panel and returned by getBigQuerySettings and
	 * getSettings, so the panel's listener writes are seen here at once.
	 */
	private BigQuerySettings settings			= new BigQuerySettings();
	/**
	 * Stays null until getPanel first runs, so refreshPanel and setEnabledUI must check for null.
	 */
	private BigQueryPanel panel;
	/**
	 * Listeners are notified in the order they were added.
	 */
	private List<BigQueryEnableListener> listeners = new ArrayList<BigQueryEnableListener>();

	//-------------------------------------------------------------------------
	// Save state
	//-------------------------------------------------------------------------
	@Override
	public void saveState(Document p_clientDoc, Element p_credentials, boolean p_encrypted) 
	{
		// Both values go onto p_credentials as attributes; this method uses neither p_clientDoc
		// nor p_encrypted.
		XmlHelper xmlHelper = new XmlHelper();

		xmlHelper.setAttribute(p_credentials, dataSetKey, settings.getDataSetName());
		xmlHelper.setAttribute(p_credentials, createDataSetKey, settings.isCreateDataSet());
	}

	//-------------------------------------------------------------------------
	// Restore state
	//-------------------------------------------------------------------------
	@Override
	public void restoreState(Element p_credentials) 
	{
		XmlHelper xmlHelper = new XmlHelper();

		// A missing create attribute restores as true, whereas a fresh BigQuerySettings starts
		// with false.
		settings.setCreateDataSet(xmlHelper.getAttribute(p_credentials, createDataSetKey, true));
		// A missing dataset attribute gives null, which isComplete treats as incomplete, so
		// listeners then receive false.
		settings.setDataSetName(xmlHelper.getAttribute(p_credentials, dataSetKey, (String)null));
		
		// The panel is refreshed before the listeners are told, so both reflect the restored
		// values; the panel copies them in later, on the Swing thread.
		refreshPanel();
		refreshListeners();
	}

	//-------------------------------------------------------------------------
	// Whether the settings are complete
	//-------------------------------------------------------------------------
	public boolean isComplete() 
	{
		// Complete means the dataset name is not blank.
		return settings.isComplete();
	}

	//-------------------------------------------------------------------------
	// Getters/Setters
	//-------------------------------------------------------------------------
	@Override
	public String getTargetName() 
	{
		// The target name is the dataset name, which may be null after restoring from an element
		// that lacks the attribute.
		return settings.getDataSetName();
	}

	//-------------------------------------------------------------------------
	// Clear
	//-------------------------------------------------------------------------
	@Override
	public void clear() 
	{
		// Only the name is reset; the create flag keeps its value. An empty name is incomplete, so
		// the listeners called below receive false.
		settings.setDataSetName("");
		
		refreshPanel();
		refreshListeners();
	}

	//-------------------------------------------------------------------------
	// Refresh Panel
	//-------------------------------------------------------------------------
	@Override
	public void refreshPanel() 
	{
		if (null == panel)
			return;
	
		panel.refresh();
	}

	//-------------------------------------------------------------------------
	// Form Accessor
	//-------------------------------------------------------------------------
	@Override
	public JComponent getPanel() 
	{
        // Built on first request and then reused. The constructor reads the current settings into
        // the fields.
        if (null == panel)
        	panel = new BigQueryPanel(this);
        
		return panel;
	}

	//-------------------------------------------------------------------------
	// Get display name
	//-------------------------------------------------------------------------
	@Override
	public String getDisplayName() 
	{
		return "BigQuery";
	}

	public BigQuerySettings getBigQuerySettings() 
	{
		return settings;
	}

	//-------------------------------------------------------------------------
	// Enabled when the settings are complete
	//-------------------------------------------------------------------------
	@Override
	public boolean isEnabled() 
	{
		// Enabled follows completeness exactly: for example, a dataset name of "sales" gives true,
		// and "  " gives false.
		return settings.isComplete();
	}

	//-------------------------------------------------------------------------
	// Connects
	//-------------------------------------------------------------------------
	@Override
	public boolean connect() 
	{
		return false;
	}

	//-------------------------------------------------------------------------
	// Disconnect
	//-------------------------------------------------------------------------
	@Override
	public void disconnect() 
	{
	}

	//-------------------------------------------------------------------------
	// Enable/disable connection
	//-------------------------------------------------------------------------
	void fireEnabledChanged(boolean enableValue)
	{
		// This loop runs over the live list, so a listener must not add or remove listeners during
		// enabledChanged.
		for (BigQueryEnableListener l: listeners)
			l.enabledChanged(this, enableValue);
	}

	//-------------------------------------------------------------------------
	// Fire connection status change
	//-------------------------------------------------------------------------
	void refreshListeners()
	{
		// Computed once, so every listener receives the same value even if one of them changes the
		// settings.
		boolean enabled = isEnabled(); 
		
		// Iterate over a copy so listeners may add or remove themselves
		List<BigQueryEnableListener> tempListeners = new ArrayList<BigQueryEnableListener>(listeners);
		for (BigQueryEnableListener listener : tempListeners) 
			listener.statusChanged(this, enabled);
	}

	//-------------------------------------------------------------------------
	// Add Listener
	//-------------------------------------------------------------------------
	public void addEnableListener(BigQueryEnableListener p_listener) 
	{
		// Duplicates are allowed, and a listener added twice is notified twice.
		listeners.add(p_listener);
	}

	//-------------------------------------------------------------------------
	// Remove listener
	//-------------------------------------------------------------------------
	public void removeEnableListener(BigQueryEnableListener p_listener) 
	{
		// List.remove drops only the first equal entry, so each earlier add needs its own remove.
		listeners.remove(p_listener);
	}

	//-------------------------------------------------------------------------
	// Add UI listener
	//-------------------------------------------------------------------------
	public void addChangeListener(BigQueryChangeListener p_listener) 
	{
	}

	//-------------------------------------------------------------------------
	// Remove UI listener
	//-------------------------------------------------------------------------
	public void removeChangeListener(BigQueryChangeListener p_listener) 
	{
	}

	//-------------------------------------------------------------------------
	// Activate/Deactivate UI
	//-------------------------------------------------------------------------
	@Override
	public void setEnabledUI(boolean p_enable) 
	{
		// Does nothing before the panel exists, and the flag is not stored, so a panel built later
		// starts with its Swing inputs enabled.
		if (null != panel)
			panel.setEnabledUI(p_enable);
	}

	//-------------------------------------------------------------------------
	// Remove UI listener
	//-------------------------------------------------------------------------
	@Override
	public void removeDecorator(DecoratorBase p_listener) 
	{
		// Throws ClassCastException if the decorator is not a BigQueryChangeListener.
		removeChangeListener((BigQueryChangeListener)p_listener);
	}

	//-------------------------------------------------------------------------
	// Add UI listener
	//-------------------------------------------------------------------------
	@Override
	public void addDecorator(DecoratorBase p_listener) 
	{
		addChangeListener((BigQueryChangeListener)p_listener);
	}

	//-------------------------------------------------------------------------
	// Remove enable listener
	//-------------------------------------------------------------------------
	@Override
	public void removeListener(ListenerBase p_listener) 
	{
		// Throws ClassCastException if the listener is not a BigQueryEnableListener.
		removeEnableListener((BigQueryEnableListener)p_listener);
	}

	//-------------------------------------------------------------------------
	// Add enable listener
	//-------------------------------------------------------------------------
	@Override
	public void addListener(ListenerBase p_listener) 
	{
		addEnableListener((BigQueryEnableListener)p_listener);
	}

	//-------------------------------------------------------------------------
	// Settings accessor
	//-------------------------------------------------------------------------
	@Override
	public ConnectionSettings getSettings() 
	{
		return getBigQuerySettings();
	}

}
