package com.zalroro.swing.textdiff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J42: the text diff window finds the hunks of two texts, steps to the next one and notices edits.
 */
class TextDiffWindowTest {
    TextDiffWindow window;

    /** Runs the step on the event thread, then lets the tasks it posted (and theirs) run. */
    static void onEdt(Runnable step) throws Exception {
        SwingUtilities.invokeAndWait(step);
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void comparesNavigatesAndMarksEditsDirty() throws Exception {
        onEdt(() -> window = new TextDiffWindow("Diff", "a\nb\nc\nd\ne\nf\ng\nh", "a\nB\nc\nd\ne\nF\nX\ng\nh"));
        try {
            assertEquals(2, window.hunks.size());
            assertEquals(5, window.hunks.get(1).startLine);
            assertEquals(2, window.hunks.get(1).rightCount);
            assertTrue(window.nextButton.isEnabled());
            assertEquals("2 difference(s) found.", window.metadataStatusLabel.getText());
            // The comparison selects the first hunk; next moves both carets to the second.
            assertEquals(1, window.leftEditor.getCaretLine());
            onEdt(window::onThirdAction);
            assertEquals(5, window.leftEditor.getCaretLine());
            assertEquals(5, window.rightEditor.getCaretLine());
            onEdt(window::onSecondAction);
            assertEquals(1, window.leftEditor.getCaretLine());

            assertFalse(window.dirty);
            onEdt(() -> window.leftEditor.append("z"));
            assertTrue(window.dirty);
            assertTrue(window.statusLabel.getText().contains("changed"));
            onEdt(window::onFirstAction);
            assertFalse(window.dirty);
            assertEquals(3, window.hunks.size());
        } finally {
            SwingUtilities.invokeAndWait(window::dispose);
        }
    }
}
