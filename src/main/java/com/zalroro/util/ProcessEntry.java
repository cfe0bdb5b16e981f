package com.zalroro.util;

/**
 * One platform process: its pid and command line ("" when the platform does not report it).
 */
public interface ProcessEntry {
    Integer getPid();

    String getCommandLine();
}
