package com.zalroro.util;

import org.apache.commons.io.FilenameUtils;

/**
 * File name helpers.
 */
public class FileUtil {

    /**
     * Returns the lower case extension of a file name without its dot, "" when it has none, or
     * null for null.
     */
    public static String getExtension(String fileName) {
        String extension = FilenameUtils.getExtension(fileName);
        return (null == extension) ? null : extension.toLowerCase();
    }
}
