/*
 * Drives MainWindow through its jobs from the JUnit thread, while each Swing call runs on the
 * event thread. Class setup points user.home at a temporary folder and starts the LicenseStub and
 * SalesforceStub servers once. Each test gets a fresh window from open(), and close() disposes
 * every window and clears the mode properties. Modal dialogs are opened with invokeLater so the
 * test thread stays free; they are then found by title with dialog(), driven through onEdt and
 * awaited with until().
 */
package com.renrazo.copystorm.application.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renrazo.platform.configuration.ConfigurationStore;
import com.renrazo.platform.configuration.DefaultFileStore;
import com.zalroro.sfdc.connect.Connector;
import com.zalroro.sfdc.partner.LoginManager;
import com.zalroro.swing.ClosableTabComponent;

import license.LicenseStub;
import salesforce.SalesforceStub;

/**
 * The application's jobs through its main window, behind the licence-server stand-in (which refuses
 * every licence) and against the Salesforce stand-in.
 */
class MainWindowTest {
	/**
	 * Static, so the folder is shared by all tests and set before startStandIns runs.
	 */
	@TempDir
	static File home;
	static LicenseStub license;
	static SalesforceStub salesforce;
	static String userHome = System.getProperty("user.home");
	MainWindow window;

	/**
	 * Unlike Runnable, lets a step throw checked exceptions such as those from file writes.
	 */
	interface Step {
		void run() throws Exception;
	}

	@BeforeAll
	static void startStandIns() throws Exception {
		// Must happen before any MainWindow is built, so history and defaults go under the
		// temporary folder; shutdownSavesHistorySessionAndDefaultFile checks that path.
		System.setProperty("user.home", home.getPath());
		license = new LicenseStub(0).start();
		salesforce = new SalesforceStub(0, new File("stubs/salesforce/seed.json")).start();
		salesforce.useTrustStore();
	}

	@AfterAll
	static void stopStandIns() {
		license.stop();
		salesforce.stop();
		// Restores the value saved when the class loaded.
		System.setProperty("user.home", userHome);
	}

	@BeforeEach
	void open() throws Exception {
		// Sessions are stored in home/sessions and default files in home/defaults.properties, so
		// no test touches the real user folders.
		onEdt(() -> window = new MainWindow(new LoginManager(),
				new ConfigurationStore(new File(home, "sessions"), AppInfo.getFileExtension()),
				new DefaultFileStore(new File(home, "defaults.properties"))));
	}

	@AfterEach
	void close() throws Exception {
		// Environment reads these properties on every call, so a mode set by one test would
		// otherwise carry into the next.
		for (String mode : new String[] { "renrazo.developerMode", "renrazo.sessionStore", "renrazo.uploadMode" }) {
			System.clearProperty(mode);
		}
		// Also closes dialogs a failed test left open, which would otherwise match dialog() in a
		// later test.
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	void startsWithTabsMenusConfigModulesAndTheLaunchCheck() throws Exception {
		assertEquals(List.of("Main", "License Agreement", "BigQuery"), tabTitles());
		List<String> items = new ArrayList<String>();
		// Collects the text of every button-like menu entry across all menus, in menu order.
		for (int i = 0; i < window.frame.getJMenuBar().getMenuCount(); i++) {
			for (Component c : window.frame.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (c instanceof AbstractButton) {
					items.add(((AbstractButton) c).getText());
				}
			}
		}
		assertEquals(List.of("Open", "Exit", "Main", "About " + AppInfo.getName()), items);
		assertEquals(new Color(236, 241, 248), window.backgroundColor);
		assertEquals("http://localhost:8081/", window.licenseServerUrl);

		// Developer-only modules come in developer mode; unknown names are skipped.
		System.setProperty("renrazo.developerMode", "true");
		// Reloading in developer mode adds Snowflake after BigQuery.
		onEdt(() -> window.reloadConfiguration());
		// Parsing two more module entries skips the unknown name and adds BigQuery again, so three
		// connectors but only four tabs are expected.
		onEdt(() -> SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
				"<m><CopyStormApplication.module name='Nothing'/><CopyStormApplication.module name='BigQuery'/></m>"
						.getBytes(StandardCharsets.UTF_8)), new ModuleConfigHandler(window)));
		List<String> names = new ArrayList<String>();
		window.connectors.forEach(c -> names.add(c.getName()));
		assertEquals(List.of("BigQuery", "Snowflake", "BigQuery"), names);
		assertEquals(List.of("Main", "License Agreement", "BigQuery", "Snowflake"), tabTitles());

		// The licence server refuses the launch, so the user is asked to confirm it.
		window.licenseServerUrl = license.getUrl();
		// invokeLater, not onEdt: show waits on a modal dialog, and invokeAndWait would block the
		// test thread until it closed.
		SwingUtilities.invokeLater(() -> window.show(null));
		JOptionPane confirm = find(dialog(AppInfo.getName() + " License"), JOptionPane.class);
		assertTrue(confirm.getMessage().toString().startsWith("License refused"));
		// Setting the option pane's value closes its dialog and answers yes.
		onEdt(() -> confirm.setValue(JOptionPane.YES_OPTION));
		until(() -> window.frame.isVisible() && !confirm.isShowing());
	}

	@Test
	void opensAStoredSessionThroughTheConfigurationDialog() throws Exception {
		// Saves a session named Acme, then clears the name and resets the window so the fields are
		// empty again.
		onEdt(() -> {
			window.salesforceSettings.getAccount().setUsername("someone@example.com");
			window.setSessionName("Acme");
			window.getSession().save();
			window.setSessionName(null);
			window.reset();
		});
		Connector module = window.connectors.get(0);
		OpenConfigAction open = new OpenConfigAction(window);

		// Cancel, and OK without a name, change nothing.
		SwingUtilities.invokeLater(() -> open.actionPerformed(null));
		JButton cancel = button(dialog("Sessions"), "Cancel");
		onEdt(() -> cancel.doClick());
		SwingUtilities.invokeLater(() -> open.actionPerformed(null));
		JDialog chooser = dialog("Sessions");
		onEdt(() -> {
			// With no session selected, OK must act like Cancel.
			find(chooser, JComboBox.class).setSelectedIndex(-1);
			button(chooser, "OK").doClick();
		});
		onEdt(() -> assertEquals(AppInfo.getName(), window.frame.getTitle()));
		assertEquals("", window.salesforceSettings.getAccount().getUsername());

		SwingUtilities.invokeLater(() -> open.actionPerformed(null));
		JButton ok = button(dialog("Sessions"), "OK");
		onEdt(() -> ok.doClick());
		// Polled, because the session loads after the OK click returns.
		until(() -> (AppInfo.getName() + " - Acme").equals(window.frame.getTitle()));
		assertEquals("someone@example.com", window.salesforceSettings.getAccount().getUsername());
		// The opened session moves to the front of the recent list.
		assertEquals("Acme", SessionHistory.getInstance().getRecent().get(0));
		// Another user: the configuration, and so the modules, were loaded again.
		assertNotSame(module, window.connectors.get(0));
	}

	@Test
	void opensAndImportsSessionFiles() throws Exception {
		File file = new File(home, "Beta.xml");
		// Writes a session file from the current settings, then resets so the loaded user name
		// proves the file was read.
		onEdt(() -> {
			window.salesforceSettings.getAccount().setUsername("beta@example.com");
			FileUtils.writeStringToFile(file, window.connectionSettings.save(), StandardCharsets.UTF_8);
			window.reset();
		});
		choose(new OpenFileAction(window), file);
		until(() -> (AppInfo.getName() + " - " + file.getPath()).equals(window.frame.getTitle()));
		assertEquals("beta@example.com", window.salesforceSettings.getAccount().getUsername());
		assertEquals(home, SessionHistory.getInstance().getLastDirectory());

		// Imported into the store in upload mode: named after the file, which is deleted.
		System.setProperty("renrazo.sessionStore", "true");
		System.setProperty("renrazo.uploadMode", "true");
		choose(new OpenFileAction(window), file);
		until(() -> (AppInfo.getName() + " - Beta").equals(window.frame.getTitle()));
		assertEquals("Beta", window.getSessionName());
		assertFalse(file.exists());

		File bad = new File(home, "bad.xml");
		// A file that is not a session leads to an Error dialog, which must be disposed here.
		FileUtils.writeStringToFile(bad, "not a session", StandardCharsets.UTF_8);
		choose(new OpenFileAction(window), bad);
		JDialog error = dialog("Error");
		onEdt(() -> error.dispose());
	}

	@Test
	void leavingMainNeedsCompleteParametersALoginAndALicence() throws Exception {
		// Uses the LicenseStub server, so the licence check refuses.
		window.licenseServerUrl = license.getUrl();
		int module = window.tabs.indexOfTab("BigQuery");
		// Leaving Main with empty connection fields shows a message and moves back to tab 0.
		SwingUtilities.invokeLater(() -> window.tabs.setSelectedIndex(module));
		JOptionPane message = find(dialog("Message"), JOptionPane.class);
		assertEquals("Salesforce connection parameters are incomplete.", message.getMessage());
		onEdt(() -> message.setValue(JOptionPane.OK_OPTION));
		until(() -> 0 == window.tabs.getSelectedIndex());

		// The login succeeds, the licence server refuses: back to Main.
		onEdt(() -> {
			// Complete parameters against the SalesforceStub login endpoint, so the login succeeds
			// before the licence is refused.
			window.salesforceSettings.serverUrlField.setText(salesforce.getAuthEndpoint("62.0"));
			window.salesforceSettings.getAccount().setUsername("admin@example.com");
			window.salesforceSettings.getAccount().setPassword("password1");
			window.salesforceSettings.getAccount().setSecurityToken("TOKEN1");
		});
		SwingUtilities.invokeLater(() -> window.tabs.setSelectedIndex(module));
		until(() -> null != window.salesforceConnection.getSession() && 0 == window.tabs.getSelectedIndex());
		// The new session refreshed the window through its server connection listener.
		assertEquals("Connected to Salesforce as admin@example.com", window.status.getText());
	}

	@Test
	void connectorChangesRefreshTheWindow() throws Exception {
		// Clearing either the database model or a connector's model must keep the title in step
		// with the current session name.
		onEdt(() -> {
			window.setSessionName("Gamma");
			window.databaseSettings.model.clear();
			assertEquals(AppInfo.getName() + " - Gamma", window.frame.getTitle());
			window.setSessionName("Delta");
			window.connectors.get(0).getModel().clear();
			assertEquals(AppInfo.getName() + " - Delta", window.frame.getTitle());
		});
	}

	@Test
	void closedMainTabReopensFromItsMenuAndAboutOpens() throws Exception {
		onEdt(() -> {
			// The tab component's x button closes Main.
			button((Container) window.tabs.getTabComponentAt(0), "x").doClick();
			assertEquals(-1, window.tabs.indexOfTab("Main"));
			menuItem("Main").doClick();
			// The menu reopens Main as the last tab and selects it.
			assertEquals(window.tabs.getTabCount() - 1, window.tabs.indexOfTab("Main"));
			assertEquals(window.tabs.getSelectedIndex(), window.tabs.indexOfTab("Main"));
			assertTrue(window.tabs.getTabComponentAt(window.tabs.indexOfTab("Main")) instanceof ClosableTabComponent);
		});
		// The About dialog is modal, so it is opened with invokeLater and closed from here.
		SwingUtilities.invokeLater(() -> menuItem("About " + AppInfo.getName()).doClick());
		JDialog about = dialog("About " + AppInfo.getName());
		onEdt(() -> about.dispose());
	}

	@Test
	void shutdownSavesHistorySessionAndDefaultFile() throws Exception {
		File file = new File(home, "Epsilon.xml");
		onEdt(() -> {
			window.salesforceSettings.getAccount().setUsername("e@example.com");
			// A file path as session name makes shutdown write the session to that file.
			window.setSessionName(file.getPath());
			// What ExitAction and WindowCloseAdapter do before the JVM exits.
			SessionHistory.getInstance().save(window.frame);
			window.shutdown();
		});
		// The history file sits under user.home, which points at the temporary folder.
		assertTrue(new File(home, "." + AppInfo.getName().toLowerCase() + "/history.properties").isFile());
		assertTrue(FileUtils.readFileToString(file, StandardCharsets.UTF_8).contains("e@example.com"));
		assertEquals(file.getPath(), window.defaultFileStore.getDefaultFile(AppInfo.getName()));
	}

	List<String> tabTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < window.tabs.getTabCount(); i++) {
			titles.add(window.tabs.getTitleAt(i));
		}
		return titles;
	}

	/**
	 * getItem gives null for separators, hence the null check before comparing text.
	 */
	AbstractButton menuItem(String text) {
		for (int i = 0; i < window.frame.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = window.frame.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (null != menu.getItem(j) && text.equals(menu.getItem(j).getText())) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	/**
	 * Runs the action on the event thread, then picks the file in its file chooser.
	 */
	static void choose(Action action, File file) throws Exception {
		// The file chooser is modal, so the action runs later and the chooser is then found in the
		// Open dialog.
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		JFileChooser chooser = find(dialog("Open"), JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * Runs the step on the event thread and waits; a checked exception is rethrown on the test
	 * thread, while an AssertionError reaches the caller wrapped by invokeAndWait.
	 */
	static void onEdt(Step step) throws Exception {
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (null != error.get()) {
			throw error.get();
		}
	}

	/**
	 * Checks on the event thread up to 200 times, 50 ms apart, so about 10 seconds before failing.
	 */
	static void until(BooleanSupplier condition) throws Exception {
		boolean[] met = new boolean[1];
		for (int i = 0; i < 200 && !met[0]; i++) {
			onEdt(() -> met[0] = condition.getAsBoolean());
			Thread.sleep(50);
		}
		assertTrue(met[0], "Condition not met in time");
	}

	/**
	 * Waits for the visible dialog of that title.
	 */
	static JDialog dialog(String title) throws Exception {
		// An array, because the lambda cannot assign a local; with several matching dialogs the
		// last one listed wins.
		JDialog[] found = new JDialog[1];
		until(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					found[0] = (JDialog) w;
				}
			}
			return null != found[0];
		});
		return found[0];
	}

	/**
	 * Searches the whole tree below the container; no match throws NoSuchElementException.
	 */
	static JButton button(Container container, String text) {
		List<JButton> buttons = new ArrayList<JButton>();
		collect(container, JButton.class, buttons);
		return buttons.stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/**
	 * Returns the first match in depth-first order; no match throws IndexOutOfBoundsException.
	 */
	static <T extends Component> T find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(container, type, found);
		return found.get(0);
	}

	/**
	 * Visits each component before its children, so outer matches come first.
	 */
	static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}
}
