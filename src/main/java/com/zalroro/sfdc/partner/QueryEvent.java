package com.zalroro.sfdc.partner;

/*
 * Reported to a ResultListener for a query.
 */
public class QueryEvent {
}
