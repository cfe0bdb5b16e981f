package com.zalroro.swing.textdiff;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * A text area of one side of the TextDiffWindow, addressed by line (counted from 0), that marks
 * the lines of the diff hunks.
 */
class DiffEditor extends JTextArea {
    private static final long serialVersionUID = 1L;
    static final Highlighter.HighlightPainter MARK = new DefaultHighlighter.DefaultHighlightPainter(
            new Color(255, 230, 180));

    DiffEditor(String text) {
        super(text, 30, 60);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    }

    /**
     * @return the line of the caret, null when the caret position is not in the text
     */
    Integer getCaretLine() {
        try {
            return getLineOfOffset(getCaretPosition());
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * Selects the line with the caret at its start, which scrolls it into view. A line outside the
     * text is ignored.
     */
    void selectLine(int line) {
        try {
            setCaretPosition(getLineEndOffset(line));
            moveCaretPosition(getLineStartOffset(line));
        } catch (BadLocationException e) {
            // no such line
        }
    }

    /**
     * Moves the caret to the start of the line, which scrolls it into view. A line outside the text
     * is ignored.
     */
    void scrollToLine(int line) {
        try {
            setCaretPosition(getLineStartOffset(line));
        } catch (BadLocationException e) {
            // no such line
        }
    }

    /**
     * Marks count lines from the given one; a count of 0 marks nothing.
     */
    void markLines(int line, int count) {
        if (count <= 0) { return; }
        try {
            getHighlighter().addHighlight(getLineStartOffset(line), getLineEndOffset(line + count - 1), MARK);
        } catch (BadLocationException e) {
            // no such line
        }
    }

    /**
     * Removes the marks of markLines, leaving the selection.
     */
    void clearMarks() {
        for (Highlighter.Highlight highlight : getHighlighter().getHighlights()) {
            if (MARK == highlight.getPainter()) {
                getHighlighter().removeHighlight(highlight);
            }
        }
    }
}
