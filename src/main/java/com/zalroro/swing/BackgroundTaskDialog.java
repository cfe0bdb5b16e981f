package com.zalroro.swing;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * A TaskDialog that can show a message component and a status component, which the task keeps
 * up to date, above its progress bar.
 */
public abstract class BackgroundTaskDialog extends TaskDialog {
    private static final long serialVersionUID = 1L;

    /**
     * @param parent component the dialog is placed over, may be null
     * @param title dialog title
     * @param message component shown at the top, may be null
     * @param cancelable true to offer a Cancel button
     */
    public BackgroundTaskDialog(Component parent, String title, Component message, boolean cancelable) {
        super(parent, title, cancelable);
        if (null != message) {
            content.add(message, 0);
        }
    }

    /**
     * Shows the status component just above the progress bar.
     */
    public void setStatusComponent(JComponent status) {
        content.add(status, content.getComponentCount() - 1);
    }
}
