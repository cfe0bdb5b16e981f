/*
 * Runnable that holds one status string and writes it to the owner window's status label when run.
 */
package com.zalroro.swing.textdiff;

/**
 * Sets the text of the status label.
 */
class StatusTextTask implements Runnable {
    final String text;
    final TextDiffWindow owner;
    StatusTextTask(TextDiffWindow owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run()
    {
        owner.statusLabel.setText(text);
    }
}
