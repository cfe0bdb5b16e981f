/*
 * Task dialog that opens a named session in its background task. The session name is set on the
 * owner first. Then either the session store loads the session or the path is loaded as a file,
 * depending on Environment. Exceptions are not thrown; they go into the first slot of the caller's
 * array, which must have at least one element and be checked after the task.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.Component;
import java.io.File;

import com.zalroro.swing.TaskDialog;
import com.zalroro.util.Environment;

class FileOpenWorker extends TaskDialog {
	FileOpenWorker(MainWindow nowner, Component ncp, String tt, boolean ncancelable, String nname, Exception[] nerror) {
		super(ncp, tt, ncancelable);

		this.owner = nowner;
		this.filePath = nname;
		this.errors = nerror;
	}

	@Override
	protected void runTask() {
		try {
			owner.setSessionName(this.filePath);
			if (Environment.getInstance().usesSessionStore()) {
				owner.getSession().load();
			} else {
				owner.loadFile(new File(this.filePath));
			}
		} catch (Exception t) {
			this.errors[0] = t;
		}
	}

	private static final long serialVersionUID = 1L;
	final String filePath;
	final Exception[] errors;
	final MainWindow owner;
}
