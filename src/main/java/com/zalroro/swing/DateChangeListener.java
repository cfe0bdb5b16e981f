package com.zalroro.swing;

import java.util.EventListener;

/**
 * Told when the date of a DateTimePicker changes.
 */
public interface DateChangeListener extends EventListener {
    void dateChanged(DateChangeEvent event);
}
