package com.renrazo.platform.configuration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A folder of named configurations, one file each, named after the configuration with the store's
 * extension.
 */
public class ConfigurationStore {
	private final File folder;
	private final String extension;

	public ConfigurationStore(File nfolder, String nextension) {
		this.folder = nfolder;
		this.extension = "." + nextension;
	}

	/**
	 * The names of the stored configurations, sorted ignoring case.
	 */
	public List<String> getNames() {
		List<String> names = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (null != files) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(extension)) {
					names.add(StringUtils.removeEnd(f.getName(), extension));
				}
			}
		}
		names.sort(String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	public String read(String name) throws IOException {
		return FileUtils.readFileToString(getFile(name), StandardCharsets.UTF_8);
	}

	/**
	 * Creates the folder when needed and replaces any configuration of that name.
	 */
	public void write(String name, String data) throws IOException {
		FileUtils.writeStringToFile(getFile(name), data, StandardCharsets.UTF_8);
	}

	File getFile(String name) {
		return new File(folder, name + extension);
	}
}
