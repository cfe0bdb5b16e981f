package com.zalroro.swing;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

/**
 * A field for a date and time, typed as yyyy-MM-dd HH:mm:ss. Listeners are told whenever the date
 * changes, whether typed or set.
 */
public class DateTimePicker extends JPanel {
    private static final long serialVersionUID = 1L;
    static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    final JFormattedTextField field = new JFormattedTextField(new SimpleDateFormat(PATTERN));

    /**
     * Lays out the field; called once after construction.
     */
    public void init() {
        setLayout(new BorderLayout());
        setOpaque(false);
        field.setColumns(PATTERN.length());
        field.setToolTipText(PATTERN);
        field.addPropertyChangeListener("value", new DateFieldListener(this));
        add(field, BorderLayout.CENTER);
    }

    public void setDate(Date date) { field.setValue(date); }

    public Date getDate() { return (Date) field.getValue(); }

    public void addDateChangeListener(DateChangeListener listener) {
        listenerList.add(DateChangeListener.class, listener);
    }

    void fireDateChanged() {
        DateChangeEvent event = new DateChangeEvent(this, getDate());
        for (DateChangeListener listener : listenerList.getListeners(DateChangeListener.class)) {
            listener.dateChanged(event);
        }
    }
}
