package com.zalroro.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A DocumentListener that reports every kind of change to documentChanged.
 */
public abstract class DocumentChangeAdapter implements DocumentListener {

    /**
     * Called after text was inserted, removed or its attributes changed.
     */
    public abstract void documentChanged();

    @Override
    public void insertUpdate(DocumentEvent e) { documentChanged(); }

    @Override
    public void removeUpdate(DocumentEvent e) { documentChanged(); }

    @Override
    public void changedUpdate(DocumentEvent e) { documentChanged(); }
}
