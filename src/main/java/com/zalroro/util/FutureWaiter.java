package com.zalroro.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/**
 * This class encapsulates the strategy of waiting a certain amount of time for futures to
 * complete. It polls the futures with a pause that grows by the initial poll time up to a
 * maximum, until some have completed or the timeout has passed.
 */
public class FutureWaiter<T> {
    private long initialPollMillis = 50L;
    private long maxPollMillis = 1000L;
    private long timeoutMillis = 15000L;


    /**
     * Returns a List of the completed futures.
     *
     * @return Collection of the completed futures.
     */
    public Collection<Future<T>> filterDone(Collection<Future<T>> futures) {
        List<Future<T>> results = new ArrayList<Future<T>>();
        for (Future<T> future : futures) {
            if (future.isDone()) {
                results.add(future);
            }
        }
        return results;
    }


    /**
     * This method encapsulates a wait strategy for completing tasks. It applies a backoff method for
     * increasing pause times for subsequent repeated task completion checks. As it retries, it
     * takes futures that check done; it returns that list of completed futures and removes them
     * from the source list.
     *
     * @param futures -- list of futures to be verified
     * @param initialPollMillis - the initial time between checks of set of accumulated futures
     * @param maxPollMillis - the maximum time between checks
     * @param timeoutMillis - the maximum aggregate time to wait regardless if all have completed
     * @return Collection of futures that are completed and the source list contains the list of not completed
     */
    @SuppressWarnings("unchecked")
    public Collection<Future<T>> awaitDoneWithBackoff(
        Collection<Future<T>> futures,
        long initialPollMillis,
        long maxPollMillis,
        long timeoutMillis) {
        // The synchronized wrapper is a view, so removeAll below removes completed futures from
        // the caller's collection.
        Collection<Future<T>> source = (Collection<Future<T>>)
            Collections.synchronizedCollection((Collection<Future<T>>)futures);
        Collection<Future<T>> results = filterDone(source);
        // If some futures are already done, they are removed and returned at once without waiting.
        if (results.isEmpty() && !source.isEmpty()) {
            long duration = initialPollMillis;
            final long start = System.currentTimeMillis();
            while (!source.isEmpty()) {
                long delta = System.currentTimeMillis() - start;
                // The timeout is checked before each sleep, so the total wait can exceed it by one
                // pause.
                if (delta >= timeoutMillis) {
                    break;
                }
                try {
                    // An interruption only ends the current pause early.
                    Thread.sleep(duration);
                }
                catch (InterruptedException e) { /* ignored */ }
                results = filterDone(source);
                if (!results.isEmpty()) {
                    source.removeAll(results);
                }
                // Lengthen the pause between checks up to the maximum.
                if (duration < maxPollMillis) {
                    // With the defaults the pause grows 50, 100, 150 ms up to 1000 ms. A step that
                    // does not divide the maximum can pass it once, for example 300, 600, 900,
                    // 1200.
                    duration += initialPollMillis;
                }
                if (!results.isEmpty()) {
                    // Returns on the first poll that finds any completed future; the rest stay in
                    // the source.
                    break;
                }
            }
            // Empty when the timeout passes with nothing done.
            return results;
        }
        else {
            source.removeAll(results);
        }
        return results;
    }


    /**
     * Forwards to the awaitDoneWithBackoff method pass in the object's settings for wait parameters.
     *
     * @param futures list of futures to be verified
     * @return Collection of futures that are completed
     */
    public Collection<Future<T>> awaitDone(Collection<Future<T>> futures) {
        return awaitDoneWithBackoff(
            futures,
            this.getInitialPollMillis(),
            this.getMaxPollMillis(),
            this.getTimeoutMillis());
    }

    public long getInitialPollMillis() { return initialPollMillis; }

    public void setInitialPollMillis(long intialPollMillis) {
        if (intialPollMillis > 0L) {
            this.initialPollMillis = intialPollMillis;
        }
    }

    public long getMaxPollMillis() { return maxPollMillis; }

    public void setMaxPollMillis(long maxPollMillis) {
        if (maxPollMillis > 0L) {
            this.maxPollMillis = maxPollMillis;
        }
    }

    public long getTimeoutMillis() { return timeoutMillis; }

    /**
     * Unlike the other setters, this one accepts zero or negative values; they make the wait end
     * without sleeping.
     */
    public void setTimeoutMillis(long timeoutMillis) {

        this.timeoutMillis = timeoutMillis;
    }

}
