/*
 * Menu action that restores a session from a file picked in a file chooser. With a session store,
 * the file's UTF-8 text is imported into the session, and the session name and window title come
 * from the file name. Otherwise the file is loaded directly and its location is remembered for the
 * next chooser. Errors go to the owner's showError, and the window state is refreshed afterwards
 * even when the chooser is cancelled.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import com.zalroro.util.Environment;

class OpenFileAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final MainWindow owner;

	OpenFileAction(MainWindow nowner) {
		super(Environment.getInstance().usesSessionStore() ? "Import" : "Open");
		this.owner = nowner;
		putValue("MnemonicKey", Integer.valueOf(79));
		putValue("ShortDescription", "Open a previous " + AppInfo.getName() + " session");
	}

	public void actionPerformed(ActionEvent ae) {
		JFileChooser chooser = new JFileChooser();

		// In upload mode no extension filter is set, so any file can be picked.
		if (!Environment.getInstance().isUploadMode()) {
			chooser.setFileFilter(new FileNameExtensionFilter(AppInfo.getName() + " file", AppInfo.getFileExtension()));
		}
		File lastDirectory = SessionHistory.getInstance().getLastDirectory();
		if (lastDirectory != null) {
			chooser.setCurrentDirectory(lastDirectory);
		}

		// Zero is JFileChooser.APPROVE_OPTION; cancel or error skips the restore.
		if (chooser.showOpenDialog(owner.frame) == 0)
			try {
				// Reset runs before the file is read, so a file that fails to read still leaves
				// the window cleared.
				owner.reset();
				File f = chooser.getSelectedFile();
				if (Environment.getInstance().usesSessionStore()) {
					try {
						String data = FileUtils.readFileToString(f, Charset.forName("UTF-8"));

						owner.getSession().importData(data);

						// The extension is stripped ignoring case: Nightly.<ext> gives Nightly,
						// while a file named only .<ext> gives a blank name, which leaves the
						// session unnamed and the base title shown.
						String name = StringUtils.removeEndIgnoreCase(f.getName(), "." + AppInfo.getFileExtension());
						if (!StringUtils.isBlank(name)) {
							owner.setSessionName(name);
							owner.frame.setTitle(owner.getBaseTitle() + " - " + name);
						} else {
							owner.setSessionName(null);
							owner.frame.setTitle(owner.getBaseTitle());
						}
					} finally {
						// In upload mode the picked file is deleted after the import, whether or
						// not the import succeeded.
						if (Environment.getInstance().isUploadMode()) {
							f.delete();
						}
					}
				} else {
					owner.loadFile(f);

					// Only the file-based branch records the last directory; the session-store
					// branch leaves it as it was.
					SessionHistory.getInstance().setLastDirectory(f);
				}
			} catch (Exception err) {
				owner.showError("Failed to restore from file " + chooser.getSelectedFile(), err);
			}
		owner.refreshState();
	}
}
