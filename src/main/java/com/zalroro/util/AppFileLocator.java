package com.zalroro.util;

import java.io.File;

/**
 * Finds a file shipped with the application: in its root folder (named by the system property
 * copystorm.root or renrazo.root, the first one set), that folder's lib folder, or the working
 * directory.
 */
public class AppFileLocator {

    /**
     * Returns the first existing file of that name, or null.
     */
    public static File findFile(String name) {
        for (String property : new String[] { "copystorm.root", "renrazo.root" }) {
            String root = System.getProperty(property);
            if (null != root) {
                for (File dir : new File[] { new File(root), new File(root, "lib") }) {
                    File file = new File(dir, name);
                    if (file.isFile()) { return file; }
                }
                break;
            }
        }
        File file = new File(System.getProperty("user.dir"), name);
        return file.isFile() ? file : null;
    }
}
