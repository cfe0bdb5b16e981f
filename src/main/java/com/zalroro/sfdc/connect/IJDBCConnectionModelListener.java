/*
 * Marker type binding ListenerBase to IJDBCConnectionModel; it adds no members.
 */
package com.zalroro.sfdc.connect;

public interface IJDBCConnectionModelListener extends ListenerBase<IJDBCConnectionModel> {

}
