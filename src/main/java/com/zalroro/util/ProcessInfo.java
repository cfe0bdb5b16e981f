/*
 * Immutable holder of a listed process's pid and command line; the pid is boxed from an int, so
 * getPid never returns null.
 */
package com.zalroro.util;

/**
 * A process entry as listed by ProcessLister.
 */
class ProcessInfo implements ProcessEntry {
    private final Integer pid;
    private final String commandLine;

    ProcessInfo(int pid, String commandLine) {
        this.pid = pid;
        this.commandLine = commandLine;
    }

    @Override
    public Integer getPid() { return pid; }

    @Override
    public String getCommandLine() { return commandLine; }
}
