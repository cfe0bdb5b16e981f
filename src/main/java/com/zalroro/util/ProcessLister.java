package com.zalroro.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * This facade provides the platform processes through the ProcessHandle API.
 */
public class ProcessLister implements ProcessProvider {

    /**
     * Returns the pid of the passed in process if it can be found among the platform processes.
     *
     * @param  process;  required Process to look up
     * @return Integer pid of the process or null if it cannot be found.
     */
    @Override
    public Integer lookupPid(Process process)
    {
        // Returns null when the process is no longer among the listed platform processes, for
        // example after it exited.
        long longPid;
        longPid = process.pid();
        // intValue keeps the low 32 bits of the long pid; findProcess widens it back for the
        // comparison.
        ProcessEntry entry = findProcess(Long.valueOf(longPid).intValue());
        return (null == entry) ? null : entry.getPid();
    }

    /**
     * Returns the pid of the current JVM process.
     *
     * @return Integer being the current pid.
     */
    @Override
    public Integer currentPid()
    {
        long longPid;

        ProcessHandle handle = ProcessHandle.current();
        longPid = handle.pid();
        return Long.valueOf(longPid).intValue();
    }

    /**
     * Returns the ProcessEntry for the passed in pid.
     *
     * @param pid;  required Integer pid value to query
     * @return ProcessEntry wrapping the discovered process for the passed in pid or null if the
     * pid cannot be found.
     */
    @Override
    public ProcessEntry findProcess(int pid)
    {
        final long longPid = pid;
        // Closing the stream in try-with-resources releases it on every return path.
        try (Stream<ProcessHandle> stream = ProcessHandle.allProcesses()) {
            final Optional<ProcessHandle> found = stream
                .filter((ProcessHandle h) -> h.pid() == longPid)
                .findFirst();
            if (!found.isPresent()) { return null; }
            final ProcessHandle handle = found.get();
            final ProcessHandle.Info procInfo = handle.info();
            final Optional<String> commandLine = procInfo.commandLine();
            // commandLine is empty when the platform cannot report it, for example for another
            // user's process, so an empty string is stored.
            final ProcessEntry entry = new ProcessInfo(
                Long.valueOf(handle.pid()).intValue(),
                commandLine.isPresent() ? commandLine.get() : "" /* commandLine */);
            return entry;
        }
    }

    /**
     * Forcibly destroys the process with the passed in pid.
     *
     * @param pid;  required pid to kill
     * @return true if the pid cannot be found, otherwise the result of destroying the process
     * forcibly.
     */
    @Override
    public boolean killProcess(int pid)
    {
        final long longPid = pid;
        try (final Stream<ProcessHandle> stream = ProcessHandle.allProcesses()) {
            final Optional<ProcessHandle> found = stream
                .filter((ProcessHandle h) -> h.pid() == longPid).findFirst();
            // A missing pid reports true, treating the process as already gone.
            if (!found.isPresent()) { return true; /* Because the PID is not Found */ }
            final ProcessHandle handle = found.get();
            // destroyForcibly reports whether termination was requested, not that the process has
            // exited.
            return handle.destroyForcibly();
        }
    }

    /**
     * Returns a List of ProcessEntry instances of all system processes.
     *
     * @return List of ProcessEntry instances
     */
    @Override
    public List<ProcessEntry> listProcesses()
    {
        List<ProcessEntry> entries = new ArrayList<>();
        long longPid;
        try (Stream<ProcessHandle> stream = ProcessHandle.allProcesses()) {
            // The list is a snapshot; processes can exit or start while it is built.
            Iterator<ProcessHandle> scanner = stream.iterator();
            while (scanner.hasNext()) {
                ProcessHandle handle = scanner.next();
                longPid = handle.pid();
                final ProcessHandle.Info procInfo = handle.info();
                final Optional<String> commandLine = procInfo.commandLine();
                final ProcessEntry entry = new ProcessInfo(
                    Long.valueOf(longPid).intValue(), commandLine.isPresent() ? commandLine.get() : "");
                entries.add(entry);
            }
        }
        return entries;
    }
}
