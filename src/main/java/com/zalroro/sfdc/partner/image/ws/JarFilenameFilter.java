/*
 * Accepts only names ending in lowercase ".jar", so "x.JAR" is rejected.
 */
package com.zalroro.sfdc.partner.image.ws;

import java.io.File;
import java.io.FilenameFilter;

class JarFilenameFilter implements FilenameFilter {
	final HtmlUnitLoader owner;
	JarFilenameFilter(HtmlUnitLoader owner) {
		this.owner = owner;
	}
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".jar");
	}

}
