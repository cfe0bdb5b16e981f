package com.zalroro.swing.textdiff;

/**
 * A run of lines that differs between the left and right hand side texts. Lines count from 0; a
 * count of 0 means the hunk only has lines on the other side and sits before the given line.
 */
class DiffHunk {
    /** First line of the hunk in the left hand side text. */
    final int leftLine;
    /** Number of lines of the hunk in the left hand side text. */
    final int leftCount;
    /** First line of the hunk in the right hand side text. */
    final int startLine;
    /** Number of lines of the hunk in the right hand side text. */
    final int rightCount;

    DiffHunk(int leftLine, int leftCount, int startLine, int rightCount) {
        this.leftLine = leftLine;
        this.leftCount = leftCount;
        this.startLine = startLine;
        this.rightCount = rightCount;
    }
}
