package com.zalroro.swing.textdiff;

import org.apache.commons.lang3.StringUtils;

/**
 * A runnable that updates the dirty status of the owner window by comparing the current text of
 * the left hand side editor with the text of the last comparison.
 */
class ComparisonRefreshTask implements Runnable {
    final TextDiffWindow owner;

    ComparisonRefreshTask(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    /**
     * StringUtils.equals treats two nulls as equal and null as unequal to any text, so the window
     * is clean only on an exact match.
     */
    @Override
    public void run()
    {
        // If the content of the left pane matches the text of the latest compare then the
        // value is clean, otherwise, the value is dirty and needs to be refreshed.
        boolean sameAsLastTime = StringUtils.equals(owner.lastComparedText,  owner.leftEditor.getText());
        owner.setDirty(!sameAsLastTime);
    }
}
