package com.zalroro.util;

/**
 * How this run of the application is set up, read from system properties:
 * renrazo.sessionStore (sessions are kept in the session store and files are imported into it),
 * renrazo.uploadMode (an imported file is deleted afterwards) and renrazo.developerMode
 * (developer-only modules are shown).
 */
public class Environment {
    private static final Environment instance = new Environment();

    public static Environment getInstance() { return instance; }

    public boolean usesSessionStore() { return Boolean.getBoolean("renrazo.sessionStore"); }

    public boolean isUploadMode() { return Boolean.getBoolean("renrazo.uploadMode"); }

    public boolean isDeveloperMode() { return Boolean.getBoolean("renrazo.developerMode"); }
}
