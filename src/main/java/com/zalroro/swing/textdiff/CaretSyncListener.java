package com.zalroro.swing.textdiff;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The CaretSyncListener keeps the LHS and RHS text areas synchronized during caret
 * movement events.
 * It looks up the DiffHunk at the caret line of the LHS editor and, if the caret line of the
 * RHS editor differs from the starting line of that DiffHunk, scrolls the RHS editor to it.
 */
class CaretSyncListener implements CaretListener {
    final TextDiffWindow owner;
    CaretSyncListener(TextDiffWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        // A null caret line on either side means no line is known, so nothing is synchronized.
        Integer leftCaretLine = owner.leftEditor.getCaretLine();
        if (null == leftCaretLine) { return; }
        DiffHunk hunk = owner.hunkByLine.get(leftCaretLine);
        if (null == hunk) { return; } // no hunk at this line
        Integer rightCaretLine = owner.rightEditor.getCaretLine();
        if (null == rightCaretLine) { return; }

        // Clamp the hunk's starting line to zero.

        int hunkLineZeroOffset = Math.max(0, hunk.startLine);

        // The scrolling is posted to the Event Dispatch Thread.
        if (rightCaretLine != hunkLineZeroOffset) {
            // A negative hunk start is compared as line 0, so a right caret on line 0 causes no
            // scroll. The scroll itself is deferred until this caret event is handled.
            SwingUtilities.invokeLater(new ScrollToDiffTask(this, hunk));
        }
    }
}
