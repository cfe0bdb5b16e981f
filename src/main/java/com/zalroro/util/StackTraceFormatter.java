package com.zalroro.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Utility to extract the messages of a Throwable's cause chain and format a plaintext exception trace.
 */
public class StackTraceFormatter {
    private static final String separatorLine = "============================================================";

    /**
     * Convert the throwable's messages and stack trace to a string
     *
     * @param throwable required Throwable containing error.
     * @return String
     */
    public String format(Throwable throwable) {
        if (null == throwable) { return "No traceback available. Exception is null"; }
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer, true);
        // The chain runs from the passed throwable to its root cause, numbered from 1.
        final List<Throwable> chain = ExceptionUtils.getThrowableList(throwable);
        int i = 0;
        for (Throwable link : chain) {
            String message = link.getMessage();
            i++;
            // A null message falls back to toString. The extra newline leaves a blank line between
            // entries.
            printWriter.println(i + ": " + ((null != message) ? message : link.toString()) + "\n");
        }
        printWriter.println("\nFull Stack Trace");
        printWriter.println(separatorLine);
        // getStackTrace includes the causes, so the chain appears again in full.
        printWriter.println(ExceptionUtils.getStackTrace(throwable));
        return writer.toString();
    }
}
