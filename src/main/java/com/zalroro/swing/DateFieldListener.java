package com.zalroro.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Passes a change of the date field's value on to the picker's date change listeners.
 */
class DateFieldListener implements PropertyChangeListener {
    final DateTimePicker owner;

    DateFieldListener(DateTimePicker owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        owner.fireDateChanged();
    }
}
