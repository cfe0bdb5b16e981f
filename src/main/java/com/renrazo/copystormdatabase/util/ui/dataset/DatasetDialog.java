package com.renrazo.copystormdatabase.util.ui.dataset;

import com.renrazo.copystormdatabase.util.dataset.Dataset;
import com.zalroro.swing.DateTimePicker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog that edits the start and end time of the options panel's dataset, with a preview of
 * the export they give. OK keeps the result accepted, Cancel clears it.
 */
public class DatasetDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * True unless the dialog was cancelled.
	 */
	boolean accepted = true;
	Dataset dataset = null;
	DatasetPreviewPanel previewPanel = null;

	/**
	 * The panel must have a dataset attached. The times are written into it as they change.
	 */
	public DatasetDialog(Window owner, SnapshotOptionsPanel panel) {
		super(owner, "Snapshot Export", ModalityType.APPLICATION_MODAL);
		previewPanel = new DatasetPreviewPanel(this, panel);

		final JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		final DateTimePicker startPicker = new DateTimePicker();
		startPicker.init();
		startPicker.setDate(panel.getDataset().getOptions().getStartDate());
		timePanel.add(startPicker);
		timePanel.add(new JLabel("to"));
		final DateTimePicker endPicker = new DateTimePicker();
		endPicker.init();
		endPicker.setDate(panel.getDataset().getOptions().getEndDate());
		timePanel.add(endPicker);

		// Registered after the pickers are loaded, so loading writes nothing back.
		startPicker.addDateChangeListener(new RangeStartListener(panel));
		startPicker.addDateChangeListener(new RefreshListener(this));
		endPicker.addDateChangeListener(new RangeEndListener(panel));
		endPicker.addDateChangeListener(new RefreshListener(this));

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		final JButton okButton = new JButton("OK");
		okButton.addActionListener(new DismissListener(this));
		buttonPanel.add(okButton);
		final JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelListener(this));
		buttonPanel.add(cancelButton);

		getContentPane().add(timePanel, BorderLayout.NORTH);
		getContentPane().add(previewPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		dataset = panel.getDataset();
		previewPanel.refresh();
		pack();
		setLocationRelativeTo(owner);
	}
}
