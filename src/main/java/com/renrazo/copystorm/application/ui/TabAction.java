/*
 * Base action that opens a titled tab in the owner window's tabbed pane. It builds the tab's
 * content through createComponent only when no tab with that title exists, and gives the new tab a
 * closable header. Tabs are found by title, so two actions with the same title share one tab.
 */
package com.renrazo.copystorm.application.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import com.zalroro.swing.ClosableTabComponent;

public abstract class TabAction extends AbstractAction {
	private String tabTitle;
	final MainWindow owner;

	TabAction(MainWindow nowner, String title) {
		super(title);

		this.owner = nowner;
		this.tabTitle = title;
	}

	public void actionPerformed(ActionEvent evt) {
		JTabbedPane tabs = owner.getTabbedPane();
		// Creates the tab on first use, otherwise just selects it
		if (-1 == tabs.indexOfTab(this.tabTitle)) {
			JComponent comp = createComponent();
			tabs.add(this.tabTitle, comp);
			tabs.setTabComponentAt(tabs.indexOfComponent(comp), new ClosableTabComponent(tabs));
		}
		tabs.setSelectedIndex(tabs.indexOfTab(this.tabTitle));
	}

	/**
	 * Called each time the action runs while no tab with this title is in the pane.
	 */
	protected abstract JComponent createComponent();

	private static final long serialVersionUID = 1L;
}
