/*
 * Holds the tuning values for reading one metadata type: concurrency, chunk sizes, polling
 * interval, timeout and retry policy. A no-argument instance starts with built-in values, the copy
 * constructor duplicates another instance field by field, and applyDefaults fills only the fields
 * left null. Fields are boxed Integers so that null can mean "not configured", letting a partial
 * rule inherit the rest from the default rule.
 */
package com.zalroro.sfdc.partner.metadata.ws;

public class ReadMetadataParameters {
    private Integer concurrentRequests = 10;
    private Integer chunkSize = 10;
    private Integer minChunkSize = 3;
    private Integer pollingMs = 2000;
    /**
     * Ten minutes, written as 10 * 60 seconds.
     */
    private Integer timeoutSeconds = 10 * 60;
    private Integer maxRetryAttempts = 3;
    /**
     * Five seconds between retries, in milliseconds.
     */
    private Integer retryAttemptDelayMs = 5 * 1000;

    public ReadMetadataParameters() {
    }

    /**
     * Copies through the setters, so nulls carry over unchanged; copy itself must not be null.
     */
    public ReadMetadataParameters(ReadMetadataParameters copy) {
        setConcurrentRequests(copy.getConcurrentRequests());
        setChunkSize(copy.getChunkSize());
        setMinChunkSize(copy.getMinChunkSize());
        setPollingMs(copy.getPollingMs());
        setTimeoutSeconds(copy.getTimeoutSeconds());
        setMaxRetryAttempts(copy.getMaxRetryAttempts());
        setRetryAttemptDelayMs(copy.getRetryAttemptDelayMs());
    }

    /**
     * Set the default values for the fields not set.
     * @param defaultRule the default rule to copy null fields from.
     */
    public void applyDefaults(ReadMetadataParameters defaultRule) {
        // Each field is checked on its own: a rule with only chunkSize set to 25 keeps 25 and
        // takes the other six values from defaultRule. If any field is null, defaultRule must be
        // non-null or the call throws NullPointerException, and a null in defaultRule is copied as
        // null.
        if(null == this.getConcurrentRequests()) {
            setConcurrentRequests(defaultRule.getConcurrentRequests());
        }
        if(null == this.getChunkSize()) {
            setChunkSize(defaultRule.getChunkSize());
        }
        if(null == this.getMinChunkSize()) {
            setMinChunkSize(defaultRule.getMinChunkSize());
        }
        if(null == this.getPollingMs()) {
            setPollingMs(defaultRule.getPollingMs());
        }
        if(null == this.getTimeoutSeconds()) {
            setTimeoutSeconds(defaultRule.getTimeoutSeconds());
        }
        if(null == this.getMaxRetryAttempts()) {
            setMaxRetryAttempts(defaultRule.getMaxRetryAttempts());
        }
        if(null == this.getRetryAttemptDelayMs()) {
            setRetryAttemptDelayMs(defaultRule.getRetryAttemptDelayMs());
        }
    }

    public Integer getConcurrentRequests() {
        return concurrentRequests;
    }

    public void setConcurrentRequests(Integer concurrentRequests) {
        this.concurrentRequests = concurrentRequests;
    }

    public Integer getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(Integer chunkSize) {
        this.chunkSize = chunkSize;
    }

    public Integer getMinChunkSize() {
        return minChunkSize;
    }

    public void setMinChunkSize(Integer minChunkSize) {
        this.minChunkSize = minChunkSize;
    }

    public Integer getPollingMs() {
        return pollingMs;
    }

    public void setPollingMs(Integer pollingMs) {
        this.pollingMs = pollingMs;
    }

    public Integer getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(Integer timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public Integer getMaxRetryAttempts() {
        return maxRetryAttempts;
    }

    public void setMaxRetryAttempts(Integer maxRetryAttempts) {
        this.maxRetryAttempts = maxRetryAttempts;
    }

    public Integer getRetryAttemptDelayMs() {
        return retryAttemptDelayMs;
    }

    public void setRetryAttemptDelayMs(Integer retryAttemptDelayMs) {
        this.retryAttemptDelayMs = retryAttemptDelayMs;
    }
}
