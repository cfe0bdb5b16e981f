package com.zalroro.sfdc.extract.tableWriter;

/*
 * Marker interface for table writers.
 */
interface TableWriterMarker {

}
