package com.zalroro.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * A modal dialog with a busy progress bar. Showing it runs the subclass's runTask method off the
 * event dispatch thread; the dialog closes itself when the task ends, so setVisible(true) returns
 * after the task.
 */
public abstract class TaskDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    final Component parent;
    /** One row per component, the progress bar last. */
    final JPanel content = new JPanel(new GridLayout(0, 1, 0, 5));
    final TaskWorker worker = new TaskWorker(this);

    /**
     * @param parent component the dialog is placed over, may be null
     * @param title dialog title
     * @param cancelable true to offer a Cancel button that interrupts the task and closes the dialog
     */
    public TaskDialog(Component parent, String title, boolean cancelable) {
        super(JOptionPane.getFrameForComponent(parent), title, true);
        this.parent = parent;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        content.add(progress);
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(content, BorderLayout.CENTER);
        if (cancelable) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(worker);
            buttons.add(cancelButton);
            getContentPane().add(buttons, BorderLayout.SOUTH);
        }
    }

    /**
     * The work of the dialog; runs on a worker thread.
     */
    protected abstract void runTask();

    /**
     * Showing the dialog the first time starts the task; the call blocks until the dialog closes.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible && SwingWorker.StateValue.PENDING == worker.getState()) {
            pack();
            setLocationRelativeTo(parent);
            worker.execute();
        }
        super.setVisible(visible);
    }
}
