/*
 * Gives DeployListener no-op record and error callbacks, so subclasses override only the events
 * they need, and keeps the cancel flag in a field shared by getCancelled and setCancelled.
 */
package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.Metadata;

/**
 * Provide a default implementation for the DeployListener
 */
public abstract class AbstractDeployListener implements DeployListener {
    @Override
    public void onRecord(Metadata record) {

    }

    @Override
    public void onError(String file, String componentType, Exception e) {

    }

    private boolean cancelled = false;

    @Override
    public boolean getCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean isCancelled) {
        this.cancelled = isCancelled;
    }
}
