package com.zalroro.swing.textdiff;

import javax.swing.SwingUtilities;

import com.zalroro.swing.DocumentChangeAdapter;

/**
 * After each edit of the left hand side text, updates the dirty status of the owner window.
 */
class LeftTextListener extends DocumentChangeAdapter {
    final TextDiffWindow owner;

    LeftTextListener(TextDiffWindow owner) {
        this.owner = owner;
    }

    @Override
    public void documentChanged() {
        SwingUtilities.invokeLater(new ComparisonRefreshTask(owner));
    }
}
