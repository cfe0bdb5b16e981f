package com.zalroro.swing.textdiff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owner window's onFourthAction method.
 */
class FourthActionListener implements ActionListener {
    final TextDiffWindow owner;
    /**
     * The passed event is not read; the owner decides what the action does.
     */
    FourthActionListener(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) { owner.onFourthAction(); }
}
