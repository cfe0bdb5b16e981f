package com.zalroro.swing.textdiff;

/**
 * This task scrolls the right hand side editor to the starting line of a diff hunk.
 */
class ScrollToDiffTask implements Runnable {
    final DiffHunk diffHunk;
    final CaretSyncListener caretListener;
    ScrollToDiffTask(CaretSyncListener listener, DiffHunk hunk)
    {
        caretListener = listener;
        diffHunk = hunk;
    }

    @Override
    public void run()
    {
        // Uses the hunk's unclamped start line. The editor is looked up when the task runs.
        caretListener.owner.rightEditor.scrollToLine(diffHunk.startLine);
    }
}
