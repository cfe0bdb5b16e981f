package com.renrazo.copystorm.application.ui;

import java.io.File;

/**
 * The application's name, the extension of its session files and the folder of its files in the
 * user's home.
 */
class AppInfo {
	static String getName() {
		return "Application";
	}

	/**
	 * A session is an XML document.
	 */
	static String getFileExtension() {
		return "xml";
	}

	static File getUserFolder() {
		return new File(System.getProperty("user.home"), "." + getName().toLowerCase());
	}
}
