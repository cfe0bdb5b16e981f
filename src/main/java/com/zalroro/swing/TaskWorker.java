package com.zalroro.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the task of a TaskDialog in the background and closes the dialog when it ends. As the
 * listener of the Cancel button it interrupts the task.
 */
class TaskWorker extends SwingWorker<Void, Void> implements ActionListener {
    private static final Log log = LogFactory.getLog(TaskWorker.class);
    final TaskDialog owner;

    TaskWorker(TaskDialog owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground() {
        owner.runTask();
        return null;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (CancellationException e) {
            log.info("Task cancelled: " + owner.getTitle());
        } catch (InterruptedException | ExecutionException e) {
            log.error("Task failed: " + owner.getTitle(), e);
        }
        owner.dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        cancel(true);
    }
}
