package com.zalroro.sfdc.connect;

/**
 * A tool that opens connections for a connection model.
 */
public interface ConnectToolBase {
}
