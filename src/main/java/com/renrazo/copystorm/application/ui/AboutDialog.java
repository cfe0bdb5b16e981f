/*
 * Builds a modal About dialog over the given frame. It shows the name in bold above the running
 * Java version, with a Close button at the bottom right.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Names the application and the Java runtime it runs on.
 */
class AboutDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	AboutDialog(Frame owner) {
		super(owner, "About " + AppInfo.getName(), true);
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		content.add(new JLabel("<html><b>" + AppInfo.getName() + "</b><br>Java " + System.getProperty("java.version")
				+ "</html>"), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton close = new JButton("Close");
		// The Close button and the title-bar close box both dispose the dialog.
		close.addActionListener(e -> dispose());
		buttons.add(close);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The dialog is packed before it is placed, so centring it over the owner uses its final
		// size.
		pack();
		setLocationRelativeTo(owner);
	}
}
