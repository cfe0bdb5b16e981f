package com.zalroro.util;

/**
 * This is a simple wrapper of an existing Exception in a runtime exception.
 */
public class WrappedRuntimeException extends RuntimeException {
    /**
     * Passing the exception as the cause keeps its stack trace reachable through getCause.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Wraps an Exception in a runtime exception.
     *
     * @param e; required underlying exception to wrap
     */
    public WrappedRuntimeException(Exception e) { super(e); }
}
