package com.zalroro.sfdc.partner.bulk;

/*
 * Marker interface.
 */
public interface BulkMarker {
}
