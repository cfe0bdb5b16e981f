package com.renrazo.copystorm.application.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.zalroro.sfdc.connect.ConnectionSettings;
import com.zalroro.sfdc.connect.Connector;
import com.zalroro.sfdc.connect.DatabaseType;
import com.zalroro.sfdc.connect.IJDBCConnectionModel;

/**
 * The database part of the Main panel: the JDBC connection model of the database the data is copied
 * to, as a connector. Its type is known from the model, without contacting the database.
 */
class DatabaseSettings extends JPanel {
	private static final long serialVersionUID = 1L;
	final Connector connector;
	final IJDBCConnectionModel model;

	DatabaseSettings(Connector nconnector) {
		super(new BorderLayout());
		this.connector = nconnector;
		this.model = (IJDBCConnectionModel) nconnector.getModel();
		setBorder(BorderFactory.createTitledBorder("Database (" + model.getDisplayName() + ")"));
		model.getPanel().setOpaque(false);
		add(model.getPanel(), BorderLayout.CENTER);
	}

	ConnectionSettings getDatabaseParameters() {
		return model.getSettings();
	}

	/**
	 * Opens and closes a connection; a failure throws.
	 */
	boolean testConnection() throws Exception {
		model.getCachedDataSource(true);
		return true;
	}

	DatabaseType getDatabaseType() {
		for (DatabaseType type : DatabaseType.values()) {
			if (type.name().equalsIgnoreCase(model.getDisplayName())) {
				return type;
			}
		}
		return DatabaseType.Unknown;
	}

	/**
	 * The password is saved encrypted.
	 */
	void saveState(Document document, Element element) {
		model.saveState(document, element, true);
	}

	void restoreState(Element element) {
		model.restoreState(element);
	}

	void clear() {
		model.clear();
	}
}
