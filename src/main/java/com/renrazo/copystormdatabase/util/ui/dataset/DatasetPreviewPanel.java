package com.renrazo.copystormdatabase.util.ui.dataset;

import com.renrazo.copystormdatabase.util.dataset.DatasetOptions;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows what the snapshot export of the dialog's dataset takes: the mode, its times and the
 * versions, in the labels of the options panel.
 */
class DatasetPreviewPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	final DatasetDialog owner;
	final SnapshotOptionsPanel optionsPanel;
	final JLabel label = new JLabel();

	DatasetPreviewPanel(DatasetDialog owner, SnapshotOptionsPanel optionsPanel) {
		super(new BorderLayout());
		this.owner = owner;
		this.optionsPanel = optionsPanel;
		setBorder(BorderFactory.createTitledBorder("Preview"));
		add(label, BorderLayout.CENTER);
	}

	/**
	 * Reads the dataset's options again. An unset date shows as "None".
	 */
	void refresh() {
		final DatasetOptions o = owner.dataset.getOptions();
		StringBuilder sb = new StringBuilder();
		sb.append("<html><b>Export:</b> ").append(optionsPanel.labelForDateMode(o.getDateMode()));
		sb.append("<br><b>From:</b> ").append(format(o.getStartDate()));
		sb.append("<br><b>To:</b> ").append(format(o.getEndDate()));
		sb.append("<br><b>Versions:</b> ").append(optionsPanel.labelForVersionStrategy(o.getVersionStrategy()));
		sb.append("</html>");
		label.setText(sb.toString());
	}

	private static String format(Date date) {
		return (null == date) ? "None" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
