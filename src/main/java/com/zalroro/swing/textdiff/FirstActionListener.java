package com.zalroro.swing.textdiff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owner window's onFirstAction method.
 */
class FirstActionListener implements ActionListener {
    final TextDiffWindow owner;
    /**
     * Keeps no state besides the owner; the action event itself is ignored.
     */
    FirstActionListener(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) { owner.onFirstAction(); }
}
