/*
 * Close-button action of a ClosableTabComponent: finds the tab whose header is that component and
 * removes it from the pane.
 */
package com.zalroro.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the tab whose header holds the close button.
 */
class TabCloseListener implements ActionListener {
    final ClosableTabComponent owner;

    TabCloseListener(ClosableTabComponent owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int index = owner.pane.indexOfTabComponent(owner);
        // -1 means the header is no longer in the pane.
        if (-1 != index) {
            owner.pane.remove(index);
        }
    }
}
