package com.renrazo.copystorm.application.ui;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * What the application remembers between runs: the window's bounds, the last folder a session file
 * was opened from and the recently opened sessions. Kept as properties in the user's home.
 */
class SessionHistory {
	private static final int MAX_RECENT = 10;
	private static SessionHistory instance;
	private final Log log = LogFactory.getLog(SessionHistory.class);
	private final File file = new File(AppInfo.getUserFolder(), "history.properties");
	private final Properties values = new Properties();

	/**
	 * Read from the user's home on the first call; a missing or unreadable file gives an empty
	 * history.
	 */
	static synchronized SessionHistory getInstance() {
		if (null == instance) {
			instance = new SessionHistory();
		}
		return instance;
	}

	private SessionHistory() {
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (Exception e) {
				log.warn("Cannot read " + file + ": " + e);
			}
		}
	}

	File getLastDirectory() {
		String dir = values.getProperty("lastDirectory");
		return null == dir ? null : new File(dir);
	}

	/**
	 * Remembers the folder of the file.
	 */
	void setLastDirectory(File f) {
		File dir = f.isDirectory() ? f : f.getAbsoluteFile().getParentFile();
		values.setProperty("lastDirectory", dir.getPath());
	}

	/**
	 * Puts the name first in the recent list, dropping an older entry of the same name.
	 */
	void addRecent(String name) {
		List<String> recent = getRecent();
		recent.remove(name);
		recent.add(0, name);
		for (int i = 0; i < MAX_RECENT; i++) {
			if (i < recent.size()) {
				values.setProperty("recent." + i, recent.get(i));
			} else {
				values.remove("recent." + i);
			}
		}
	}

	List<String> getRecent() {
		List<String> recent = new ArrayList<String>();
		for (int i = 0; i < MAX_RECENT && null != values.getProperty("recent." + i); i++) {
			recent.add(values.getProperty("recent." + i));
		}
		return recent;
	}

	/**
	 * Gives the window the bounds it had when the history was last saved.
	 */
	void restore(Window window) {
		try {
			window.setBounds(Integer.parseInt(values.getProperty("x")), Integer.parseInt(values.getProperty("y")),
					Integer.parseInt(values.getProperty("width")), Integer.parseInt(values.getProperty("height")));
		} catch (NumberFormatException e) {
			// No saved bounds: the window keeps its own.
		}
	}

	/**
	 * Records the window's bounds and writes the history. A failure is only logged.
	 */
	void save(Window window) {
		Rectangle r = window.getBounds();
		values.setProperty("x", String.valueOf(r.x));
		values.setProperty("y", String.valueOf(r.y));
		values.setProperty("width", String.valueOf(r.width));
		values.setProperty("height", String.valueOf(r.height));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, AppInfo.getName() + " history");
		} catch (Exception e) {
			log.warn("Cannot write " + file + ": " + e);
		}
	}
}
