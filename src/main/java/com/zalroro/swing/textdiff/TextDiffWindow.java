package com.zalroro.swing.textdiff;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Patch;

/**
 * A window that compares an editable left hand side text with a read-only right hand side text
 * line by line. The differing lines (hunks) are marked on both sides, the previous and next
 * buttons select them in the left editor and the right editor follows the caret. Editing the left
 * text makes the comparison dirty until it is compared again.
 */
public class TextDiffWindow extends JFrame {
    private static final long serialVersionUID = 1L;
    final DiffEditor leftEditor;
    final DiffEditor rightEditor;
    /** Holds both editors. */
    final JPanel diffPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    /** The hunks of the last comparison, in line order. */
    final List<DiffHunk> hunks = new ArrayList<DiffHunk>();
    /** The hunk at each left hand side line it covers. */
    final Map<Integer, DiffHunk> hunkByLine = new HashMap<Integer, DiffHunk>();
    final JButton previousButton = new JButton("Previous");
    final JButton nextButton = new JButton("Next");
    final JLabel metadataStatusLabel = new JLabel(" ");
    final JLabel statusLabel = new JLabel(" ");
    /** True when the left text differs from the text of the last comparison. */
    boolean dirty;
    String lastComparedText;

    /**
     * Builds the window and compares the two texts; the caller shows it.
     */
    public TextDiffWindow(String title, String leftText, String rightText) {
        super(title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        leftEditor = new DiffEditor(leftText);
        rightEditor = new DiffEditor(rightText);
        rightEditor.setEditable(false);
        diffPanel.add(new JScrollPane(leftEditor));
        diffPanel.add(new JScrollPane(rightEditor));

        JButton compareButton = new JButton("Compare");
        JButton closeButton = new JButton("Close");
        compareButton.addActionListener(new FirstActionListener(this));
        previousButton.addActionListener(new SecondActionListener(this));
        nextButton.addActionListener(new ThirdActionListener(this));
        closeButton.addActionListener(new FourthActionListener(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(compareButton);
        buttons.add(previousButton);
        buttons.add(nextButton);
        buttons.add(closeButton);
        buttons.add(metadataStatusLabel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.NORTH);
        south.add(statusLabel, BorderLayout.SOUTH);

        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(diffPanel, BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);
        getContentPane().add(panel);

        leftEditor.addCaretListener(new CaretSyncListener(this));
        leftEditor.getDocument().addDocumentListener(new LeftTextListener(this));
        onFirstAction();
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Compare: finds the hunks between the left and right texts, marks them and selects the first.
     */
    final void onFirstAction() {
        lastComparedText = leftEditor.getText();
        hunks.clear();
        hunkByLine.clear();
        leftEditor.clearMarks();
        rightEditor.clearMarks();
        if (StringUtils.isEmpty(lastComparedText)) {
            SwingUtilities.invokeLater(new EmptyMetadataTask(this));
        } else {
            Patch<String> patch = DiffUtils.diff(lines(lastComparedText), lines(rightEditor.getText()));
            for (AbstractDelta<String> delta : patch.getDeltas()) {
                DiffHunk hunk = new DiffHunk(delta.getSource().getPosition(), delta.getSource().size(),
                        delta.getTarget().getPosition(), delta.getTarget().size());
                hunks.add(hunk);
                // A hunk with no left lines is found at the line it precedes.
                for (int i = 0; i < Math.max(1, hunk.leftCount); i++) {
                    hunkByLine.put(hunk.leftLine + i, hunk);
                }
                leftEditor.markLines(hunk.leftLine, hunk.leftCount);
                rightEditor.markLines(hunk.startLine, hunk.rightCount);
            }
            SwingUtilities.invokeLater(new MetadataStatusTask(this, hunks.size(),
                    hunks.isEmpty() ? "The texts are the same." : hunks.size() + " difference(s) found."));
            if (!hunks.isEmpty()) {
                SwingUtilities.invokeLater(new LineSelectTask(this, hunks.get(0).leftLine));
            }
        }
        setDirty(false);
        SwingUtilities.invokeLater(new RepaintTask(this));
    }

    /**
     * Previous: selects the last hunk that starts above the caret line.
     */
    final void onSecondAction() {
        Integer line = leftEditor.getCaretLine();
        DiffHunk previous = null;
        for (DiffHunk hunk : hunks) {
            if (null != line && hunk.leftLine < line) { previous = hunk; }
        }
        showHunk(previous);
    }

    /**
     * Next: selects the first hunk that starts below the caret line.
     */
    final void onThirdAction() {
        Integer line = leftEditor.getCaretLine();
        for (DiffHunk hunk : hunks) {
            if (null == line || hunk.leftLine > line) {
                showHunk(hunk);
                return;
            }
        }
    }

    /**
     * Close.
     */
    final void onFourthAction() {
        dispose();
    }

    final void setDirty(boolean dirty) {
        this.dirty = dirty;
        SwingUtilities.invokeLater(new StatusTextTask(this, dirty
                ? "The left text has changed; press Compare to refresh the differences."
                : "The differences are up to date."));
    }

    private void showHunk(DiffHunk hunk) {
        if (null == hunk) { return; }
        leftEditor.requestFocusInWindow();
        SwingUtilities.invokeLater(new LineSelectTask(this, hunk.leftLine));
    }

    private static List<String> lines(String text) {
        return Arrays.asList(text.split("\n", -1));
    }
}
