/*
 * Drives the scratch-org credentials through a stub sf CLI script and a local SalesforceStub. The
 * first test creates an org with the CLI and waits for the background task to list the orgs. It
 * switches modes to show the org combo and picks the org, then logs in with the answer the task
 * returns; the org is deleted and the stub stopped in finally. The second test opens the delete
 * dialog on the event thread, finds it among the windows, clicks each button in turn and checks
 * the returned index. Two helpers search the tree or run the CLI.
 */
package com.zalroro.sfdc.connect.credentials;

import static org.junit.jupiter.api.Assertions.*;

import com.zalroro.sfdc.partner.ConnectionSettings;
import com.zalroro.sfdc.partner.ConnectionType;
import com.zalroro.sfdc.partner.LoginManager;
import com.zalroro.swing.HtmlPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import salesforce.SalesforceStub;

class ScratchOrgCredentialsTest {
	/**
	 * Absolute, so the path stays valid whatever directory the CLI or task runs in.
	 */
	static final String CLI = new File("stubs/sfcli/sf").getAbsolutePath();

	/** J23: the CLI's orgs fill the combo, the chosen one is checked and its credentials log in. */
	@Test
	void chosenScratchOrgLogsInAndTheModeSwitchesComponents(@TempDir Path dir) throws Exception {
		SalesforceStub sf = new SalesforceStub(0, new File("stubs/salesforce/seed.json")).start();
		sf.useTrustStore();
		Path definition = Files.writeString(dir.resolve("def.json"), "{\"orgName\":\"J23\"}");
		// The CLI creates the org under alias j23-test at the stub's instance URL, which cli
		// passes in.
		cli(sf, "org", "create", "scratch", "--definition-file", definition.toString(), "--alias", "j23-test");
		// ScratchOrgTask runs the CLI named by this property.
		System.setProperty(ScratchOrgTask.CLI_PROPERTY, CLI);
		try {
			ScratchOrgCredentials c = new ScratchOrgCredentials();
			SwingUtilities.invokeAndWait(() -> c.injectIntoUI(new JPanel(new GridBagLayout()), 0));
			await(c);
			// Before the mode toggle the org combo is hidden, although already filled.
			assertFalse(c.existingCredentialsComboBox.isVisible());
			ExistingCredentialItem org = null;
			for (int i = 0; i < c.existingCredentialsComboBox.getItemCount(); i++) {
				if ("j23-test".equals(c.existingCredentialsComboBox.getItemAt(i).getIdentifier())) {
					org = c.existingCredentialsComboBox.getItemAt(i);
				}
			}
			assertNotNull(org);

			// Scratch-org mode shows the combo and checkbox and hides the identity field.
			SwingUtilities.invokeAndWait(c.modeToggle::doClick);
			assertTrue(c.isScratchOrgMode());
			assertTrue(c.existingCredentialsComboBox.isVisible() && c.scratchOrgCheckBox.isVisible());
			assertFalse(c.identityField.isVisible());
			ExistingCredentialItem chosen = org;
			// Selecting the org starts a new task run, so the test waits again before reading its
			// answer.
			SwingUtilities.invokeAndWait(() -> c.existingCredentialsComboBox.setSelectedItem(chosen));
			await(c);
			assertEquals("j23-test", c.orgAnswer.get("alias").getAsString());
			assertEquals("admin@example.com", c.getUsername());
			assertTrue(c.isComplete());
			// The credentials object itself is passed to the login, with the SOAP endpoint for API
			// 62.0 built from the org's instanceUrl.
			assertNotNull(new LoginManager().login(new ConnectionSettings(ConnectionType.Sandbox, c,
					c.orgAnswer.get("instanceUrl").getAsString() + "/services/Soap/u/62.0", null, null, null)));

			// Toggling back restores the identity field and hides the scratch-org controls.
			SwingUtilities.invokeAndWait(c.modeToggle::doClick);
			assertTrue(c.identityField.isVisible());
			assertFalse(c.existingCredentialsComboBox.isVisible() || c.scratchOrgCheckBox.isVisible());
		} finally {
			cli(sf, "org", "delete", "scratch", "--target-org", "j23-test", "--no-prompt");
			sf.stop();
		}
	}

	/** The delete dialog shows the org's name and returns the choice of the button pressed. */
	@Test
	void deleteDialogReturnsTheChoicePressed() throws Exception {
		// Each label's index is the value the dialog should return when that button is pressed.
		String[] buttons = { "Delete From Application and SF", "Delete From Application", "Cancel" };
		for (int choice = 0; choice < buttons.length; choice++) {
			int[] result = { -1 };
			// showDialog blocks until a button is pressed, so it runs later on the event thread
			// while this thread polls every 50 ms for the showing dialog.
			SwingUtilities.invokeLater(() -> result[0] = ScratchOrgDeleteDialog.showDialog(null, "Delete", "j23-org"));
			ScratchOrgDeleteDialog dialog = null;
			while (null == dialog) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					if (w instanceof ScratchOrgDeleteDialog && w.isShowing()) {
						dialog = (ScratchOrgDeleteDialog) w;
					}
				}
			}
			// Drains the event queue so the dialog's contents are in place before they are
			// searched.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(((HtmlPane) find(dialog, c -> c instanceof HtmlPane)).getText().contains("j23-org"));
			String label = buttons[choice];
			AbstractButton button = (AbstractButton) find(dialog, c -> c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()));
			SwingUtilities.invokeAndWait(button::doClick);
			// The result is written on the event thread after the click, so this thread polls
			// until it changes from -1.
			while (-1 == result[0]) {
				Thread.sleep(50);
			}
			assertEquals(choice, result[0]);
		}
	}

	/**
	 * Returns the first component in depth-first order that matches, or null; it descends only
	 * into components that did not match.
	 */
	static Component find(Container parent, Predicate<Component> match) {
		for (Component c : parent.getComponents()) {
			Component found = match.test(c) ? c : c instanceof Container ? find((Container) c, match) : null;
			if (null != found) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the task's latest run and the answer it hands to the event thread. */
	static void await(ScratchOrgCredentials c) throws Exception {
		c.scratchOrgTask.thread.join();
		SwingUtilities.invokeAndWait(() -> { });
	}

	static void cli(SalesforceStub sf, String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(CLI);
		pb.command().addAll(Arrays.asList(args));
		// The script reads the stub's instance URL from this variable; a non-zero exit fails the
		// test.
		pb.environment().put("SF_STUB_INSTANCE_URL", sf.getInstanceUrl());
		assertEquals(0, pb.inheritIO().start().waitFor());
	}
}
