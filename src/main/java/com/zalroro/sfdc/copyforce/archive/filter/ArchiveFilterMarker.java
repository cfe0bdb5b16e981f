package com.zalroro.sfdc.copyforce.archive.filter;

/**
 * Marker interface with no members.
 */
interface ArchiveFilterMarker {

}
