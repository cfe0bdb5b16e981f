package com.zalroro.util;

import java.awt.GraphicsEnvironment;

/**
 * Facts about the running JVM that decide how the user interface behaves.
 */
public class RuntimeSettings {
    private static final RuntimeSettings instance = new RuntimeSettings();

    public static RuntimeSettings getInstance() { return instance; }

    /**
     * Returns false when there is no display to ask the user on.
     */
    public boolean isInteractive() { return !GraphicsEnvironment.isHeadless(); }
}
