package com.zalroro.util;

import java.util.List;

/**
 * Looks up, lists and ends the platform's processes.
 */
public interface ProcessProvider {
    Integer lookupPid(Process process);

    Integer currentPid();

    ProcessEntry findProcess(int pid);

    boolean killProcess(int pid);

    List<ProcessEntry> listProcesses();
}
