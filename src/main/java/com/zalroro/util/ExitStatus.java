package com.zalroro.util;

/**
 * The three kinds of program exit (success, warning and error) with their system exit codes.
 */
public enum ExitStatus {
    /**
     * The declared order matches rising exit codes, so severity can be compared by code.
     */
    Success(0),
    Warning(1),
    Error(2);

    private final int systemExitCode;
    ExitStatus(int systemExitCode)
    {
        this.systemExitCode = systemExitCode;
    }

    public int getSystemExitCode() { return systemExitCode; }

}
