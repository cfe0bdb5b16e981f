package com.renrazo.copystorm.application.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.renrazo.copystorm.license.LicenseAnswer;
import com.renrazo.copystorm.license.LicenseLogger;
import com.renrazo.copystorm.license.LicenseServer;
import com.renrazo.platform.configuration.ConfigurationStore;
import com.renrazo.platform.configuration.DefaultFileStore;
import com.zalroro.sfdc.connect.Connector;
import com.zalroro.sfdc.connect.ConnectorFactory;
import com.zalroro.sfdc.connect.DatabaseType;
import com.zalroro.sfdc.connect.ServerConnection;
import com.zalroro.sfdc.connect.snowflake.SnowflakeConnection;
import com.zalroro.sfdc.partner.LoginManager;
import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.swing.ErrorDialog;
import com.zalroro.swing.HtmlPane;
import com.zalroro.util.Environment;
import com.zalroro.util.XmlConfigLoader;

/**
 * The application's main window: the Main tab with the Salesforce login and the database of the
 * session, the License Agreement tab and a tab for each connector module. Its colour, the licence
 * server and the modules come from the configuration resources beside this class.
 */
public class MainWindow {
	static final String CONFIG = "MainWindow.xml";
	static final String MODULE_CONFIG = "MainWindowModules.xml";

	final Log logger = LogFactory.getLog(MainWindow.class);
	final JFrame frame = new JFrame();
	final JTabbedPane tabs = new JTabbedPane();
	final List<Connector> connectors = new ArrayList<Connector>();
	final SalesforceSettings salesforceSettings = new SalesforceSettings();
	final DatabaseSettings databaseSettings;
	final ConnectionSettingsPanel connectionSettings;
	final ServerConnection salesforceConnection;
	final ConfigurationStore sessionStore;
	final DefaultFileStore defaultFileStore;
	final JLabel status = new JLabel();
	Color backgroundColor;
	String licenseServerUrl;
	Session currentSession;
	private String sessionName;

	public MainWindow(LoginManager loginManager, ConfigurationStore nsessionStore, DefaultFileStore ndefaultFileStore) {
		this.sessionStore = nsessionStore;
		this.defaultFileStore = ndefaultFileStore;
		this.salesforceConnection = new ServerConnection(loginManager, salesforceSettings.settings);
		this.databaseSettings = new DatabaseSettings(new ConnectorFactory().create(new SnowflakeConnection()));
		this.connectionSettings = new ConnectionSettingsPanel(salesforceSettings, databaseSettings);
		salesforceConnection.addServerConnectionListener(new ServerConnectListener(this));
		databaseSettings.connector.addConnectorListener(new SalesforceConnectListener(this));

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("File");
		if (Environment.getInstance().usesSessionStore()) {
			menu.add(new OpenConfigAction(this));
		}
		menu.add(new OpenFileAction(this));
		menu.addSeparator();
		menu.add(new ExitAction(this));
		menuBar.add(menu);
		menu = new JMenu("View");
		ComponentTabAction mainTab = new ComponentTabAction(this, "Main");
		menu.add(mainTab);
		menuBar.add(menu);
		menu = new JMenu("Help");
		menu.add(new AboutAction(this));
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);

		mainTab.actionPerformed(null);
		tabs.add("License Agreement", new JScrollPane(new HtmlPane(MainWindow.class, "LicenseAgreement.html")));
		loadConfiguration();
		tabs.setSelectedIndex(0);
		tabs.addChangeListener(new TabChangeValidator(this));

		status.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		frame.getContentPane().add(status, BorderLayout.SOUTH);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowCloseAdapter(this));
		frame.setSize(800, 600);
		SessionHistory.getInstance().restore(frame);
		refreshState();
	}

	/**
	 * Reads the window's configuration and its module configuration, and gives each module a tab.
	 */
	private void loadConfiguration() {
		XmlConfigLoader loader = new XmlConfigLoader();
		try {
			loader.load(MainWindow.class, CONFIG, new ConfigSaxHandler(this));
			loader.load(MainWindow.class, MODULE_CONFIG, new ModuleConfigHandler(this));
		} catch (Exception e) {
			logger.error("Failed to read the configuration", e);
		}
		if (null != backgroundColor) {
			connectionSettings.setBackground(backgroundColor);
			frame.getContentPane().setBackground(backgroundColor);
		}
		for (Connector connector : connectors) {
			connector.addConnectorListener(new ConnectionStatusListener(this));
			tabs.add(connector.getName(), connector.getPanel());
		}
	}

	/**
	 * Opens the window: the launch licence check, then the session named, or else the one recorded
	 * as the default.
	 */
	void show(String name) {
		frame.setVisible(true);
		new StartupLicenseCheck(this, new LaunchChecker(licenseServerUrl)).run();
		if (null == name) {
			try {
				name = defaultFileStore.getDefaultFile(AppInfo.getName());
			} catch (Exception e) {
				logger.warn("Cannot read the default session: " + e);
			}
		}
		if (null != name) {
			Exception[] errors = new Exception[1];
			new FileOpenWorker(this, frame, "Opening " + name, false, name, errors).setVisible(true);
			if (null != errors[0]) {
				showError("Failed to open " + name, errors[0]);
			}
		}
		refreshState();
	}

	JTabbedPane getTabbedPane() {
		return tabs;
	}

	JComponent getMainPanel() {
		return connectionSettings;
	}

	Component getDialogParent() {
		return frame;
	}

	String getBaseTitle() {
		return AppInfo.getName();
	}

	Session getSession() {
		if (null == currentSession) {
			currentSession = new Session(this, sessionStore);
		}
		return currentSession;
	}

	String getSessionName() {
		return sessionName;
	}

	/**
	 * With the session store, a name in the store; otherwise the path of a session file.
	 */
	void setSessionName(String name) {
		this.sessionName = name;
	}

	void loadFile(File f) throws Exception {
		setSessionName(f.getPath());
		connectionSettings.restore(FileUtils.readFileToString(f, StandardCharsets.UTF_8));
	}

	void recordRecent(String name) {
		SessionHistory.getInstance().addRecent(name);
	}

	/**
	 * Clears the Main panel and closes the Salesforce connection.
	 */
	void reset() {
		connectionSettings.clear();
		salesforceConnection.disconnect(false);
	}

	/**
	 * Replaces the modules with those the configuration names now.
	 */
	void reloadConfiguration() {
		for (Connector connector : connectors) {
			int index = tabs.indexOfComponent(connector.getPanel());
			if (-1 != index) {
				tabs.removeTabAt(index);
			}
		}
		connectors.clear();
		loadConfiguration();
	}

	/**
	 * Shows the session in the title and the Salesforce connection in the status line.
	 */
	void refreshState() {
		frame.setTitle(null == sessionName ? getBaseTitle() : getBaseTitle() + " - " + sessionName);
		status.setText(null == salesforceConnection.getSession() ? "Not connected to Salesforce"
				: "Connected to Salesforce as " + salesforceConnection.getSession().getConnectorConfig().getUsername());
	}

	void onConnectionChanged() {
		refreshState();
	}

	void showError(String message, Exception e) {
		new ErrorDialog(frame, "Error", message, e.getMessage(), e).setVisible(true);
	}

	/**
	 * Saves the open session, to the store or to its file, and records it as the one to open next
	 * time; then closes the Salesforce connection.
	 */
	void shutdown() {
		if (null != sessionName) {
			try {
				if (Environment.getInstance().usesSessionStore()) {
					getSession().save();
				} else {
					FileUtils.writeStringToFile(new File(sessionName), connectionSettings.save(), StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				logger.error("Failed to save the session " + sessionName, e);
			}
			new SaveDefaultFileWorker(this, frame, "Saving", false, sessionName).setVisible(true);
		}
		salesforceConnection.disconnect(true);
	}

	boolean isSalesforceEnabled() {
		// Every module works on Salesforce data, so the login is always needed.
		return true;
	}

	boolean isDatabaseEnabled() {
		// The data is always copied to the database.
		return true;
	}

	ServerConnection getSalesforceConnection() {
		return salesforceConnection;
	}

	DatabaseSettings getDatabaseInfo() {
		return databaseSettings;
	}

	/**
	 * Asks the licence server for a licence of the Salesforce organization the session is logged in
	 * to.
	 *
	 * @param nreport whether a refusal's reason from the server is reported
	 */
	boolean checkLicense(PartnerSession session, boolean nreport) throws Exception {
		Map<String, String> question = createQuestion(session, "salesforce");
		LicenseAnswer answer = new LicenseServer(licenseServerUrl).ask(question);
		if (!answer.isGranted() && nreport) {
			LicenseLogger.getInstance().reportError(answer.getMessage(), new Exception(answer.getMessage()));
		}
		return answer.isGranted();
	}

	/**
	 * Asks the licence server for the organization's entitlement to copy to that type of database.
	 */
	boolean checkDatabaseLicense(PartnerSession session, DatabaseType type) throws Exception {
		Map<String, String> question = createQuestion(session, "database");
		question.put("database", type.name());
		return new LicenseServer(licenseServerUrl).ask(question).isGranted();
	}

	private Map<String, String> createQuestion(PartnerSession session, String check) {
		Map<String, String> question = new TreeMap<String, String>();
		question.put("product", AppInfo.getName());
		question.put("check", check);
		question.put("user", session.getConnectorConfig().getUsername());
		question.put("server", session.getServer().toString());
		return question;
	}

	/**
	 * Starts the application. An argument names the session to open.
	 */
	public static void main(String[] args) {
		File folder = AppInfo.getUserFolder();
		SwingUtilities.invokeLater(() -> new MainWindow(new LoginManager(),
				new ConfigurationStore(new File(folder, "sessions"), AppInfo.getFileExtension()),
				new DefaultFileStore(new File(folder, "defaults.properties"))).show(args.length > 0 ? args[0] : null));
	}
}
