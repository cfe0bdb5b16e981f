/*
 * Task dialog whose background task records the given file name as this application's default save
 * file through the owner's default file store. Failures are only logged as warnings, so the dialog
 * never reports them.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.Component;

import com.zalroro.swing.TaskDialog;

class SaveDefaultFileWorker extends TaskDialog {
	SaveDefaultFileWorker(MainWindow nowner, Component ncp, String tt, boolean ncancelable, String nfileName) {
		super(ncp, tt, ncancelable);
		this.owner = nowner;
		this.fileName = nfileName;
	}

	@Override
	protected void runTask() {
		try {
			owner.defaultFileStore.setDefaultFile(this.fileName, AppInfo.getName());
		} catch (Exception e) {
			owner.logger.warn("Error updating Default Save File: " + e);
		}
	}

	private static final long serialVersionUID = 1L;
	final String fileName;
	final MainWindow owner;
}
