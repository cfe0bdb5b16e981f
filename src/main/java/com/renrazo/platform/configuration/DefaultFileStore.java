package com.renrazo.platform.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Remembers, for each application, the session it opens by default: properties in a file, keyed by
 * the application's name.
 */
public class DefaultFileStore {
	private final File file;

	public DefaultFileStore(File nfile) {
		this.file = nfile;
	}

	/**
	 * Null when none has been recorded for the application.
	 */
	public String getDefaultFile(String application) throws IOException {
		return load().getProperty(application);
	}

	public void setDefaultFile(String fileName, String application) throws IOException {
		Properties values = load();
		values.setProperty(application, fileName);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, "Default sessions");
		}
	}

	private Properties load() throws IOException {
		Properties values = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			}
		}
		return values;
	}
}
