package com.zalroro.swing.textdiff;

/**
 * This task enables the previous and next buttons when the count is positive and sets the
 * metadata status text.
 */
class MetadataStatusTask implements Runnable {
    final int count;
    final String message;
    final TextDiffWindow owner;
    MetadataStatusTask(TextDiffWindow owner, int count, String message)
    {
        this.owner = owner;
        this.count = count;
        this.message = message;
    }

    @Override
    public void run()
    {
        // Both buttons always share one state. A zero or negative count disables them.
        owner.previousButton.setEnabled(count > 0);
        owner.nextButton.setEnabled(count > 0);
        owner.metadataStatusLabel.setText(message);
    }
}
