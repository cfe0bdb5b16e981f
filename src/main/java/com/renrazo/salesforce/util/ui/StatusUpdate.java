package com.renrazo.salesforce.util.ui;

/**
 * Shows a status text in the dialog's status label. Runs on the event thread.
 */
class StatusUpdate implements Runnable {
	final TableCacheDialog owner;
	final String text;

	StatusUpdate(TableCacheDialog owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {
		owner.statusLabel.setText(text);
	}
}
