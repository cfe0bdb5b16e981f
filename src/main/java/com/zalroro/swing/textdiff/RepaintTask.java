/*
 * Runnable that repaints the owner window's diff panel each time it runs.
 */
package com.zalroro.swing.textdiff;

/**
 * Repaints the diff panel.
 */
class RepaintTask implements Runnable {
    final TextDiffWindow owner;
    RepaintTask(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.diffPanel.repaint();
    }
}
