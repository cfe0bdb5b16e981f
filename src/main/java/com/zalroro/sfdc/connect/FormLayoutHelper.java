package com.zalroro.sfdc.connect;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Labels and GridBagLayout constraints for two-column forms of labels and fields.
 */
public class FormLayoutHelper {
	/**
	 * 10 pixels below and to the right of each cell, as in the credential forms.
	 */
	private static final Insets CELL_INSETS = new Insets(0, 0, 10, 10);

	public JLabel createLabel(String text, String tooltip) {
		JLabel label = new JLabel(text);
		label.setToolTipText(tooltip);
		return label;
	}

	public GridBagConstraints labelConstraints(int x, int y) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.insets = CELL_INSETS;
		gc.anchor = GridBagConstraints.FIRST_LINE_START;
		return gc;
	}

	/**
	 * The field fills its cell across and takes all extra width.
	 */
	public GridBagConstraints fieldConstraints(int x, int y) {
		GridBagConstraints gc = labelConstraints(x, y);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		return gc;
	}

	/**
	 * Spans the rest of the row and takes all extra height, pushing the rows above to the top.
	 */
	public GridBagConstraints fillerConstraints(int x, int y) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.BOTH;
		gc.weighty = 1;
		return gc;
	}
}
