package com.zalroro.sfdc.connect;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.zalroro.util.Encryptor;
import com.zalroro.util.XmlHelper;

/**
 * A database reached through JDBC. The user enters a connection string, which the subclass's
 * connection dialog can build, and the JDBC URL is "jdbc:", the lower case display name, ":" and
 * that string. The fields of the panel hold the values.
 */
public abstract class BaseConnection implements IJDBCConnectionModel {
	private static final Log log = LogFactory.getLog(BaseConnection.class);

	private static final String USERNAME_ATTR = "username";
	private static final String PASSWORD_ATTR = "password";

	private final JFormattedTextField connectionStringEditor = new JFormattedTextField();
	private final JTextField schemaField = new JTextField();
	private final JTextField usernameField = new JTextField();
	private final JPasswordField passwordField = new JPasswordField();
	private final JButton dialogButton = new JButton("...");

	/**
	 * Built lazily by getPanel.
	 */
	private JPanel panel;
	private ConnectionSettings settings;
	private List<IJDBCConnectionModelListener> listeners = new ArrayList<IJDBCConnectionModelListener>();

	private DataSource cachedDataSource;
	/**
	 * The parameters the cached data source was made with.
	 */
	private String cachedParameters;

	private final XmlHelper xmlHelper = new XmlHelper();
	private final Encryptor encryptor = new Encryptor();

	/**
	 * Help on the connection string, shown as its tooltip.
	 */
	protected abstract String getDescription();

	/**
	 * Lets the user build the connection string in a dialog.
	 */
	public abstract void showConnectionDialog();

	/**
	 * Whether connect() opens a connection to test the settings.
	 */
	public boolean supportsDirectConnect() {
		return false;
	}

	@Override
	public boolean canSelectSchema() {
		return false;
	}

	/**
	 * Registers the settings of this connection type; they lead back to this connection.
	 */
	protected void addSettings(ConnectionSettings settings) {
		this.settings = settings;
		settings.setDatabase(this);
	}

	@Override
	public ConnectionSettings getSettings() {
		return settings;
	}

	protected JFormattedTextField getConnectionStringEditor() {
		return connectionStringEditor;
	}

	public String getConnectionString() {
		return connectionStringEditor.getText();
	}

	protected String getJdbcUrl() {
		return "jdbc:" + getDisplayName().toLowerCase() + ":" + getConnectionString();
	}

	private String getSchema() {
		return canSelectSchema() ? StringUtils.trimToNull(schemaField.getText()) : null;
	}

	protected Frame getOwnerFrame() {
		return JOptionPane.getFrameForComponent(panel);
	}

	/**
	 * Tells the listeners the state that follows from the current values.
	 */
	protected void refreshControls() {
		boolean enabled = isEnabled();
		for (IJDBCConnectionModelListener listener : new ArrayList<IJDBCConnectionModelListener>(listeners)) {
			listener.statusChanged(this, enabled);
		}
	}

	/**
	 * The password is saved, encrypted, only when the flag is set.
	 */
	public void saveToXml(Document document, Element element, boolean save) {
		xmlHelper.setAttribute(element, PROP_TYPE, getDisplayName());
		xmlHelper.setAttribute(element, PROP_CONNECT, getConnectionString());
		xmlHelper.setAttribute(element, PROP_SCHEMA, schemaField.getText());
		xmlHelper.setAttribute(element, USERNAME_ATTR, usernameField.getText());
		if (save) {
			xmlHelper.setAttribute(element, PASSWORD_ATTR, encryptor.encrypt(new String(passwordField.getPassword())));
		}
	}

	public void loadFromXml(Element element) {
		connectionStringEditor.setValue(xmlHelper.getAttribute(element, PROP_CONNECT, ""));
		schemaField.setText(xmlHelper.getAttribute(element, PROP_SCHEMA, ""));
		usernameField.setText(xmlHelper.getAttribute(element, USERNAME_ATTR, ""));
		String password = xmlHelper.getAttribute(element, PASSWORD_ATTR);
		passwordField.setText(null == password ? "" : encryptor.decrypt(password));
		refreshControls();
	}

	@Override
	public void saveState(Document document, Element element, boolean encrypted) {
		saveToXml(document, element, encrypted);
	}

	@Override
	public void restoreState(Element element) {
		loadFromXml(element);
	}

	@Override
	public String getTargetName() {
		return getConnectionString();
	}

	@Override
	public void clear() {
		connectionStringEditor.setValue("");
		schemaField.setText("");
		usernameField.setText("");
		passwordField.setText("");
		refreshControls();
	}

	/**
	 * The fields hold the values themselves, so there is nothing to copy.
	 */
	@Override
	public void refreshPanel() {
	}

	@Override
	public JComponent getPanel() {
		if (null == panel) {
			FormLayoutHelper layout = new FormLayoutHelper();
			String tooltip = "<html>" + getDescription() + "</html>";
			int row = 0;
			panel = new JPanel(new GridBagLayout());
			connectionStringEditor.setToolTipText(tooltip);
			dialogButton.addActionListener(e -> showConnectionDialog());
			panel.add(layout.createLabel("Connection", tooltip), layout.labelConstraints(0, row));
			panel.add(connectionStringEditor, layout.fieldConstraints(1, row));
			panel.add(dialogButton, layout.labelConstraints(2, row++));
			if (canSelectSchema()) {
				panel.add(layout.createLabel("Schema", "Schema the data is written to."), layout.labelConstraints(0, row));
				panel.add(schemaField, layout.fieldConstraints(1, row++));
			}
			panel.add(layout.createLabel("Username", null), layout.labelConstraints(0, row));
			panel.add(usernameField, layout.fieldConstraints(1, row++));
			panel.add(layout.createLabel("Password", null), layout.labelConstraints(0, row));
			panel.add(passwordField, layout.fieldConstraints(1, row++));
			panel.add(new JPanel(), layout.fillerConstraints(0, row));
		}
		return panel;
	}

	/**
	 * Enabled when a connection string is given.
	 */
	@Override
	public boolean isEnabled() {
		return StringUtils.isNotBlank(getConnectionString());
	}

	@Override
	public boolean connect() {
		if (!supportsDirectConnect()) {
			return false;
		}
		try {
			getCachedDataSource(true);
			return true;
		} catch (Exception e) {
			log.error("Failed to connect to " + getJdbcUrl(), e);
			return false;
		}
	}

	@Override
	public void disconnect() {
		cachedDataSource = null;
	}

	@Override
	public void setEnabledUI(boolean enabled) {
		Arrays.asList(connectionStringEditor, schemaField, usernameField, passwordField, dialogButton)
				.forEach(c -> c.setEnabled(enabled));
	}

	@Override
	public void addListener(IJDBCConnectionModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IJDBCConnectionModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Decorators declare no callbacks, so none are kept.
	 */
	@Override
	public void addDecorator(IJDBCConnectionModelDecorator decorator) {
	}

	@Override
	public void removeDecorator(IJDBCConnectionModelDecorator decorator) {
	}

	@Override
	public IJDBCConnectTool makeConnectTool() {
		return new JdbcConnectTool();
	}

	@Override
	public Connection createConnection() throws SQLException {
		return makeConnectTool().createConnection(getJdbcUrl(), usernameField.getText(),
				new String(passwordField.getPassword()), getSchema(), null);
	}

	@Override
	public DataSource createDataSource() {
		return makeConnectTool().createDataSource(getJdbcUrl(), usernameField.getText(),
				new String(passwordField.getPassword()), getSchema(), null);
	}

	/**
	 * Creates the data source and opens a connection to check it; with progress the panel shows
	 * the wait cursor meanwhile.
	 */
	@Override
	public DataSource createDataSourceWithProgress(boolean runWithProgress) throws Exception {
		if (runWithProgress && null != panel) {
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
			DataSource ds = createDataSource();
			ds.getConnection().close();
			return ds;
		} finally {
			if (null != panel) {
				panel.setCursor(null);
			}
		}
	}

	private String getParameters() {
		return String.join("\n", getJdbcUrl(), String.valueOf(getSchema()), usernameField.getText(),
				new String(passwordField.getPassword()));
	}

	/**
	 * Valid while the parameters are those it was made with.
	 */
	@Override
	public boolean isCachedDataSourceValid() {
		return null != cachedDataSource && getParameters().equals(cachedParameters);
	}

	@Override
	public DataSource getCachedDataSource() {
		if (!isCachedDataSourceValid()) {
			cachedDataSource = createDataSource();
			cachedParameters = getParameters();
		}
		return cachedDataSource;
	}

	/**
	 * When asked to verify, opens and closes a connection, which throws if it fails.
	 */
	@Override
	public DataSource getCachedDataSource(boolean doVerify) throws Exception {
		DataSource ds = getCachedDataSource();
		if (doVerify) {
			ds.getConnection().close();
		}
		return ds;
	}

	/**
	 * A new connection of the same class with these values, the password included.
	 */
	@Override
	public IJDBCConnectionModel copy() throws IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException, ParserConfigurationException {
		IJDBCConnectionModel copy = getClass().getDeclaredConstructor().newInstance();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = document.createElement("connection");
		saveToXml(document, element, true);
		copy.restoreState(element);
		return copy;
	}
}
