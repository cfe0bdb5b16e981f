package com.renrazo.platform.configuration.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.renrazo.platform.configuration.ConfigurationStore;

/**
 * Chooses a configuration of a store by name. It counts as cancelled until OK is pressed.
 */
public class ConfigurationDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JComboBox<String> names;
	private boolean cancelled = true;

	/**
	 * @param parent component the dialog is placed over
	 * @param store the configurations to choose from
	 * @param nallowNew whether a name not in the store may be typed
	 * @param nmodal whether setVisible(true) waits until the dialog closes
	 */
	public ConfigurationDialog(Component parent, ConfigurationStore store, boolean nallowNew, boolean nmodal) {
		super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent), "Sessions",
				nmodal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		names = new JComboBox<String>(store.getNames().toArray(new String[0]));
		names.setEditable(nallowNew);

		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel("Session:"), BorderLayout.NORTH);
		content.add(names, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			cancelled = false;
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);

		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * The chosen or typed name, or null when there is none.
	 */
	public String getSessionName() {
		Object name = names.isEditable() ? names.getEditor().getItem() : names.getSelectedItem();
		return null == name ? null : name.toString();
	}
}
