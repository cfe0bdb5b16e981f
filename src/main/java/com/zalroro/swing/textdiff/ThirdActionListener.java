package com.zalroro.swing.textdiff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owner window's onThirdAction method.
 */
class ThirdActionListener implements ActionListener {
    final TextDiffWindow owner;
    /**
     * Only the owner reference is held, so one instance can serve several components.
     */
    ThirdActionListener(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) { owner.onThirdAction(); }
}
