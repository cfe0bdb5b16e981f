package com.zalroro.sfdc.connect;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A connection module: a connection model with its panel. Every status change of the model is
 * passed on to the connector's listeners as an automatic change.
 */
public class Connector {
	private final ConfigurableModel<?, ?, ?> model;
	private final List<ConnectorListener> listeners = new ArrayList<ConnectorListener>();

	public Connector(ConfigurableModel<?, ?, ?> nmodel) {
		this.model = nmodel;
	}

	public ConfigurableModel<?, ?, ?> getModel() {
		return model;
	}

	public String getName() {
		return model.getDisplayName();
	}

	public JComponent getPanel() {
		return model.getPanel();
	}

	public void addConnectorListener(ConnectorListener listener) {
		listeners.add(listener);
	}

	public void fireConnectorChanged(boolean nautomatic) {
		// A copy, so listeners may add or remove themselves.
		for (ConnectorListener listener : new ArrayList<ConnectorListener>(listeners)) {
			listener.connectorChanged(this, nautomatic);
		}
	}
}
