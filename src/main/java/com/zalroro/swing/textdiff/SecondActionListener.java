package com.zalroro.swing.textdiff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owner window's onSecondAction method.
 */
class SecondActionListener implements ActionListener {
    final TextDiffWindow owner;
    /**
     * The event is not inspected; every press is handled by the owner alone.
     */
    SecondActionListener(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) { owner.onSecondAction(); }
}
