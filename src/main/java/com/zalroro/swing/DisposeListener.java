/*
 * Action listener bound to one window that disposes it on any action; ErrorDialog's OK button uses
 * it to close the dialog.
 */
package com.zalroro.swing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes and disposes a window.
 */
class DisposeListener implements ActionListener {
    final Window owner;

    DisposeListener(Window owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }
}
