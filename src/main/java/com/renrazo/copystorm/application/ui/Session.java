package com.renrazo.copystorm.application.ui;

import com.renrazo.platform.configuration.ConfigurationStore;

/**
 * The open session in the session store: the Main panel's settings stored under the window's
 * session name.
 */
class Session {
	final MainWindow owner;
	final ConfigurationStore store;

	Session(MainWindow nowner, ConfigurationStore nstore) {
		this.owner = nowner;
		this.store = nstore;
	}

	ConfigurationStore getStore() {
		return store;
	}

	void load() throws Exception {
		owner.connectionSettings.restore(store.read(owner.getSessionName()));
	}

	/**
	 * Takes the settings of a session document from outside the store; they are stored when the
	 * session is saved.
	 */
	void importData(String data) throws Exception {
		owner.connectionSettings.restore(data);
	}

	void save() throws Exception {
		store.write(owner.getSessionName(), owner.connectionSettings.save());
	}
}
