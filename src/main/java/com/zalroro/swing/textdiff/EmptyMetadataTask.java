package com.zalroro.swing.textdiff;

/**
 * Disables the previous and next buttons and reports that the metadata comparison section is
 * empty.
 */
class EmptyMetadataTask implements Runnable {
    final TextDiffWindow owner;
    EmptyMetadataTask(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Same button state as MetadataStatusTask with a count of zero, but with a fixed message.
        owner.previousButton.setEnabled(false);
        owner.nextButton.setEnabled(false);
        owner.metadataStatusLabel.setText("The 'Metadata Comparison' section is empty.");
    }
}
