/*
 * Checks small utility classes in isolation; each test builds its own instance and shares nothing
 * with the others. The process test starts a real sleep command, so it needs a system that has one
 * on its path.
 */
package com.zalroro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

    @Test
    void htmlEntitiesResolveFromTheShippedTable() {
        HtmlEntityResolver resolver = HtmlEntityResolver.getInstance();
        assertEquals("&", resolver.resolve("amp"));
        assertEquals("\u00e9", resolver.resolve("eacute"));
        assertEquals("\u00a0", resolver.resolve("nbsp"));
        // Unknown entity names give null rather than an exception.
        assertNull(resolver.resolve("nosuchentity"));
    }

    @Test
    void percentDecoderReplacesOnlyParentheses() {
        PercentEntityDecoder decoder = new PercentEntityDecoder();
        // Only %28 and %29 are decoded; %20 stays exactly as written.
        assertEquals("f(x) %20 (y)", decoder.decode("f%28x%29 %20 %28y%29"));
        assertEquals(" ", decoder.decode(" "));
    }

    @Test
    void environmentVariablesExpandInAllThreeForms() {
        String path = System.getenv("PATH");
        String home = System.getProperty("user.home");
        // ${NAME}, $NAME and %NAME% all expand to the same value, and an unknown variable expands
        // to nothing, leaving just /x.
        assertEquals(path + "|" + path + "|" + path + "|/x",
            EnvironmentVariableExpander.expand("${PATH}|$PATH|%PATH%|$NO_SUCH_VARIABLE_123/x"));
        assertEquals(home + "/dir", EnvironmentVariableExpander.expand("~/dir"));
        // Blank input gives null, not the input itself.
        assertNull(EnvironmentVariableExpander.expand(" "));
    }

    @Test
    void stackTraceListsTheCauseChain() {
        String text = new StackTraceFormatter().format(
            new RuntimeException("outer", new IllegalStateException("inner")));
        // Causes are numbered from 1, starting with the outermost exception.
        assertTrue(text.startsWith("1: outer"), text);
        assertTrue(text.contains("2: inner"), text);
        assertTrue(text.contains("Full Stack Trace"), text);
        assertEquals("No traceback available. Exception is null", new StackTraceFormatter().format(null));
    }

    @Test
    void futureWaiterReturnsCompletedFuturesAndKeepsTheRest() {
        FutureWaiter<String> waiter = new FutureWaiter<String>();
        CompletableFuture<String> late = new CompletableFuture<String>();
        CompletableFuture<String> pending = new CompletableFuture<String>();
        List<Future<String>> futures = new ArrayList<Future<String>>(List.of(late, pending));
        CompletableFuture.runAsync(() -> {
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            late.complete("done");
        });
        // late completes about 100 ms after this call, so the wait returns it and takes it out of
        // the list it was given, leaving only pending there.
        Collection<Future<String>> done = waiter.awaitDoneWithBackoff(futures, 20, 100, 5000);
        assertEquals(List.of(late), new ArrayList<>(done));
        assertEquals(List.of(pending), futures);
        waiter.setTimeoutMillis(0);
        // With a zero timeout, awaitDone returns at once with nothing, since pending never
        // completes.
        assertTrue(waiter.awaitDone(futures).isEmpty());
    }

    @Test
    void processListerFindsProcessesByPid() throws Exception {
        ProcessLister lister = new ProcessLister();
        // The finally block kills the child even when an assertion fails first.
        Process child = new ProcessBuilder("sleep", "30").start();
        try {
            Integer pid = lister.lookupPid(child);
            assertEquals(Integer.valueOf((int) child.pid()), pid);
            assertTrue(lister.findProcess(pid).getCommandLine().contains("sleep"));
            assertTrue(lister.listProcesses().stream().anyMatch(p -> p.getPid().equals(lister.currentPid())));
            assertTrue(lister.killProcess(pid));
            // The wait ensures the killed process has gone, so the lookup of its pid gives null.
            child.waitFor();
            assertNull(lister.findProcess(pid));
        } finally {
            child.destroyForcibly();
        }
    }
}
