package com.zalroro.swing;

import java.util.Date;
import java.util.EventObject;

/**
 * Reports the new date of a DateTimePicker.
 */
public class DateChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Date date;

    public DateChangeEvent(Object source, Date date) {
        super(source);
        this.date = date;
    }

    /**
     * @return the new date, null when none is set
     */
    public Date getDate() { return date; }
}
