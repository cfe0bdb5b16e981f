package com.zalroro.sfdc.partner;

/*
 * Reported to a ResultListener for a update.
 */
public class UpdateEvent {
}
