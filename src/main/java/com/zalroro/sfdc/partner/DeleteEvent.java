package com.zalroro.sfdc.partner;

/*
 * Reported to a ResultListener for a delete.
 */
public class DeleteEvent {
}
