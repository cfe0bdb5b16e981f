package com.zalroro.swing;

/**
 * A DateChangeListener that ignores every change; subclasses override what they need.
 */
public class DateChangeAdapter implements DateChangeListener {
    @Override
    public void dateChanged(DateChangeEvent event) {
        // ignored
    }
}
