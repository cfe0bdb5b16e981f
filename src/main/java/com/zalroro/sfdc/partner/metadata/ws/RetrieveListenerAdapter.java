/*
 * Implements every RetrieveListener callback as a no-op so callers override only the events they
 * need; the cancel flag is the only state, stored by setCancelled and read back by getCancelled.
 */
package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.RetrieveResult;

/**
 * provide a default implementation for a RetrieveListener
 */
public class RetrieveListenerAdapter implements RetrieveListener {
    /**
     * Starts false, so a new listener never asks to cancel.
     */
    private boolean cancelled = false;

    @Override
    public void onStart() {

    }

    @Override
    public void onFileStart(String file) {

    }

    @Override
    public void onFileEnd(String file) {

    }

    @Override
    public void onFileError(String file, Exception e) {

    }

    @Override
    public void onResult(RetrieveResult result) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void setCancelled(boolean isCancelled) {
        this.cancelled = isCancelled;
    }

    @Override
    public boolean getCancelled() {
        return cancelled;
    }
}
