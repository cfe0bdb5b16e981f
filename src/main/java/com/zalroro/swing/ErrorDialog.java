/*
 * Builds a modal error report. A bold header and a wrapping message sit at the top, and the
 * StackTraceFormatter text sits in a scroll pane below. An OK button disposes the dialog and is
 * the root pane's default button, so Enter closes it too.
 */
package com.zalroro.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.exception.ExceptionUtils;

import com.zalroro.util.StackTraceFormatter;

/**
 * A modal dialog that reports an error: a bold header, a message and the formatted stack trace of
 * the exception, closed with its OK button.
 */
public class ErrorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Uses the title as the header and the exception's message as the message.
     */
    public ErrorDialog(Component parent, String title, Exception error) {
        // ExceptionUtils.getMessage prefixes the exception's simple class name, so the message
        // line still says something when the exception has no message.
        this(parent, title, title, ExceptionUtils.getMessage(error), error);
    }

    public ErrorDialog(Component parent, String title, String header, String message, Exception error) {
        // The owner is the frame that holds the parent, and true makes the dialog modal, so
        // setVisible(true) blocks until it is disposed.
        super(JOptionPane.getFrameForComponent(parent), title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel headerLabel = new JLabel(header);
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        JTextArea messageText = new JTextArea(message, 0, 60);
        messageText.setLineWrap(true);
        messageText.setWrapStyleWord(true);
        messageText.setEditable(false);
        // Read-only and not opaque, the area looks like a label but still wraps long messages at
        // word boundaries.
        messageText.setOpaque(false);
        JPanel top = new JPanel(new BorderLayout(0, 5));
        top.add(headerLabel, BorderLayout.NORTH);
        top.add(messageText, BorderLayout.CENTER);

        JTextArea traceText = new JTextArea(new StackTraceFormatter().format(error), 15, 60);
        traceText.setEditable(false);
        // With the caret at 0, the scroll pane opens at the top of the trace rather than its end.
        traceText.setCaretPosition(0);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new DisposeListener(this));
        buttons.add(okButton);

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(traceText), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(panel);
        getRootPane().setDefaultButton(okButton);
        // pack sizes the dialog from the 60-column areas before it is centred over the parent.
        pack();
        setLocationRelativeTo(parent);
    }
}
