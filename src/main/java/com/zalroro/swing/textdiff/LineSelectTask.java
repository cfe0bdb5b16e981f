package com.zalroro.swing.textdiff;

/**
 * A runnable that selects the given line in the left hand side editor.
 */
class LineSelectTask implements Runnable {
    final TextDiffWindow owner;
    final int line;
    LineSelectTask(TextDiffWindow owner, int line)
    {
        this.owner = owner;
        this.line = line;
    }

    @Override
    public void run()
    {
        // Selects the line captured at construction. The editor is read when run.
        owner.leftEditor.selectLine(line);
    }
}
