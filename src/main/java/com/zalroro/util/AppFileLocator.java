package com.zalroro.util;

import java.io.File;

/**
 * Finds a file shipped with the application: in its root folder (named by the system property
 * renrazo.root), that folder's lib folder, or the working directory.
 */
public class AppFileLocator {

    /**
     * Returns the first existing file of that name, or null.
     */
    public static File findFile(String name) {
        String root = System.getProperty("renrazo.root");
        if (null != root) {
            for (File dir : new File[] { new File(root), new File(root, "lib") }) {
                File file = new File(dir, name);
                if (file.isFile()) { return file; }
            }
        }
        File file = new File(System.getProperty("user.dir"), name);
        return file.isFile() ? file : null;
    }
}
