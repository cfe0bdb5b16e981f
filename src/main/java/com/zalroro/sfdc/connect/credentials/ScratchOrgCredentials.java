/*
 * Supplies Salesforce credentials from the Salesforce CLI. The user name is typed or picked from
 * the scratch orgs the CLI lists, and the password is read from the CLI's display answer for that
 * user name, which is cached in orgAnswer. injectIntoUI builds the rows, hides those of the mode
 * not chosen and starts a LIST run of the shared ScratchOrgTask, whose finish later fills the
 * combo box on the event thread. The create and delete buttons set up the same task through
 * runOperation, so each set up overwrites the settings of the one before. State is saved as XML
 * attributes or short Properties keys, without a password.
 */
package com.zalroro.sfdc.connect.credentials;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

import lombok.SneakyThrows;

/**
 * Salesforce credentials given by the Salesforce CLI. In user name mode the identity is the user
 * name of an org the CLI knows; in scratch org mode it is a scratch org chosen from those the CLI
 * lists, which can also be created and deleted here. The password comes from the CLI's answer for
 * the org.
 */
public class ScratchOrgCredentials extends AbstractSalesforceUserPasswordCredentials {

	// State variable attributes
	private static final String SCRATCH_ORG_MODE_ATTR = "scratchOrgMode";
	private static final String CONNECTION_NAME_ATTR = "connectionName";
	private static final String USERNAME_ATTR = "username";
	private static final String FILE_PATH_ATTR = "definitionFile";
	private static final String SCRATCH_ORG_CHECKED_ATTR = "setDefault";
	/**
	 * Shorter keys for the Properties form of the same state.
	 */
	private static final String SCRATCH_ORG_MODE_PROP = "m";
	private static final String CONNECTION_NAME_PROP = "n";
	private static final String USERNAME_PROP = "u";
	private static final String FILE_PATH_PROP = "f";
	private static final String SCRATCH_ORG_CHECKED_PROP = "d";

	// State variables
	boolean scratchOrgMode = false;
	String connectionName = "";
	String username = "";
	String filePath = "";
	boolean scratchOrgChecked = false;
	/**
	 * The CLI's answer for the org of the user name: set by the existence check, else read when
	 * the password is first asked for.
	 */
	JsonObject orgAnswer;

	// UI components
	JPanel panel;
	JCheckBox modeToggle;
	JTextField identityField;
	JComboBox<ExistingCredentialItem> existingCredentialsComboBox;
	JTextField fileField;
	JButton browseButton;
	JButton createButton;
	JButton deleteButton;
	JCheckBox scratchOrgCheckBox;

	/**
	 * One task per credentials, reused by every operation; execute copies what a run needs before
	 * starting its thread.
	 */
	final ScratchOrgTask scratchOrgTask = new ScratchOrgTask(this);

	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * The setters below only store: the listeners call them while their field notifies.
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isScratchOrgMode() {
		return scratchOrgMode;
	}

	public void setScratchOrgMode(boolean scratchOrgMode) {
		this.scratchOrgMode = scratchOrgMode;
	}

	/**
	 * Checked, a created scratch org becomes the CLI's default org.
	 */
	public void setScratchOrgChecked(boolean scratchOrgChecked) {
		this.scratchOrgChecked = scratchOrgChecked;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		// Empty when there is no user name or the answer has no password field.
		JsonObject answer = getOrgAnswer();
		return null == answer || !answer.has("password") ? "" : answer.get("password").getAsString();
	}

	/**
	 * The CLI's answer carries no security token.
	 */
	@Override
	public String getSecurityToken() {
		return "";
	}

	/**
	 * Asks the CLI again when the user name no longer matches the last answer.
	 */
	@SneakyThrows
	JsonObject getOrgAnswer() {
		if (StringUtils.isBlank(username)) {
			return null;
		}
		if (null == orgAnswer || !username.equalsIgnoreCase(orgAnswer.get("username").getAsString())) {
			// The printed output goes to a throwaway builder; only the parsed result is kept.
			orgAnswer = ScratchOrgTask.runCli(new StringBuilder(), Arrays.asList("org", "display", "--target-org", username, "--json"));
		}
		return orgAnswer;
	}

	/**
	 * Fills the combo box with the scratch orgs of the CLI's list and selects the one of the user
	 * name, else the first.
	 */
	void setExistingOrgs(JsonArray scratchOrgs) {
		List<ExistingCredentialItem> items = new ArrayList<ExistingCredentialItem>();
		ExistingCredentialItem selected = null;
		for (JsonElement org : scratchOrgs) {
			ExistingCredentialItem item = newItem(org.getAsJsonObject());
			items.add(item);
			// The first item whose user name matches ignoring case wins, so a duplicate after it
			// is never selected.
			if (null == selected && username.equalsIgnoreCase(item.getDisplayName())) {
				selected = item;
			}
		}
		existingCredentialsComboBox.setModel(new DefaultComboBoxModel<ExistingCredentialItem>(items.toArray(new ExistingCredentialItem[0])));
		existingCredentialsComboBox.setSelectedItem(null != selected || items.isEmpty() ? selected : items.get(0));
	}

	/**
	 * An item shows the org's user name and runs the CLI by its alias, where it has one.
	 */
	ExistingCredentialItem newItem(JsonObject org) {
		ExistingCredentialItem item = new ExistingCredentialItem(this);
		item.setDisplayName(org.get("username").getAsString());
		// The alias, when present, is what delete and display run the CLI against; otherwise the
		// user name serves.
		item.setIdentifier(org.has("alias") ? org.get("alias").getAsString() : item.getDisplayName());
		item.setDescription(org.has("orgId") ? org.get("orgId").getAsString() : "");
		return item;
	}

	/**
	 * Sets the shared task up for the operation on the selected org and runs it.
	 */
	void runOperation(Operation operation, int mode) {
		// The selection is null when the list is empty; the task's delete then does nothing.
		scratchOrgTask.setSelectedItem((ExistingCredentialItem) existingCredentialsComboBox.getSelectedItem());
		scratchOrgTask.setOperation(operation);
		scratchOrgTask.setTitle(operation.getVerb() + " Scratch Org");
		scratchOrgTask.setStatus(operation.getGerund() + " ");
		scratchOrgTask.setOutput("");
		scratchOrgTask.setMode(mode);
		// The task may return without running the CLI, e.g. when the user cancels the create
		// dialog.
		scratchOrgTask.execute();
	}

	@Override
	public void saveState(Element connections, boolean includePassword) {
		// No password is written, as it comes from the CLI.
		saveXMLAttribute(connections, SCRATCH_ORG_MODE_ATTR, String.valueOf(isScratchOrgMode()));
		saveXMLAttribute(connections, CONNECTION_NAME_ATTR, getConnectionName());
		saveXMLAttribute(connections, USERNAME_ATTR, getUsername());
		saveXMLAttribute(connections, FILE_PATH_ATTR, getFilePath());
		saveXMLAttribute(connections, SCRATCH_ORG_CHECKED_ATTR, String.valueOf(scratchOrgChecked));
	}

	@Override
	public void restoreState(Element connections) {
		// A missing attribute parses as false, and the strings default to empty.
		setScratchOrgMode(Boolean.parseBoolean(loadXMLAttribute(connections, SCRATCH_ORG_MODE_ATTR)));
		setConnectionName(StringUtils.defaultString(loadXMLAttribute(connections, CONNECTION_NAME_ATTR)));
		setUsername(StringUtils.defaultString(loadXMLAttribute(connections, USERNAME_ATTR)));
		setFilePath(StringUtils.defaultString(loadXMLAttribute(connections, FILE_PATH_ATTR)));
		setScratchOrgChecked(Boolean.parseBoolean(loadXMLAttribute(connections, SCRATCH_ORG_CHECKED_ATTR)));
	}

	@Override
	public int injectIntoUI(JPanel panel, int row) {
		this.panel = panel;
		modeToggle = new JCheckBox("Manage scratch orgs", scratchOrgMode);
		modeToggle.addActionListener(new ModeChangeListener(this, panel));
		addRowToUI(modeToggle, panel, row++);

		identityField = new JTextField(username);
		identityField.putClientProperty("ComponentType", "UserNamePanel");
		identityField.getDocument().addDocumentListener(new UsernameFieldListener(this));
		addRowToUI("Username", "The user name of an org the Salesforce CLI is logged in to.",
				"ComponentType", "UserNamePanel", identityField, panel, row++);

		existingCredentialsComboBox = new JComboBox<ExistingCredentialItem>();
		existingCredentialsComboBox.putClientProperty("ComponentType", "ScratchOrgMgmt");
		existingCredentialsComboBox.addActionListener(new ExistingSelectionListener(this));
		addRowToUI("Scratch Org", "A scratch org the Salesforce CLI lists.",
				"ComponentType", "ScratchOrgMgmt", existingCredentialsComboBox, panel, row++);

		fileField = new JTextField(filePath);
		fileField.getDocument().addDocumentListener(new TokenFieldListener(this));
		browseButton = new JButton("Browse...");
		browseButton.addActionListener(new BrowseFileListener(this, panel));
		JPanel filePanel = new JPanel(new BorderLayout(5, 0));
		filePanel.putClientProperty("ComponentType", "ScratchOrgMgmt");
		filePanel.add(fileField, BorderLayout.CENTER);
		filePanel.add(browseButton, BorderLayout.EAST);
		addRowToUI("Definition File", "The scratch org definition file new scratch orgs start from.",
				"ComponentType", "ScratchOrgMgmt", filePanel, panel, row++);

		createButton = new JButton("Create...");
		createButton.addActionListener(new OperationButtonListener(this, Operation.CREATE));
		deleteButton = new JButton("Delete...");
		deleteButton.addActionListener(new OperationButtonListener(this, Operation.DELETE));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		buttonPanel.putClientProperty("ComponentType", "ScratchOrgMgmt");
		buttonPanel.add(createButton);
		buttonPanel.add(deleteButton);
		addRowToUI(buttonPanel, panel, row++);

		scratchOrgCheckBox = new JCheckBox("Make a created scratch org the CLI's default org", scratchOrgChecked);
		scratchOrgCheckBox.addActionListener(new CheckBoxToggleListener(this));
		addRowToUI(scratchOrgCheckBox, panel, row++);

		// Show the components of the restored mode, as ModeChangeListener does on a change
		for (Component c : panel.getComponents()) {
			Object type = c instanceof JComponent ? ((JComponent) c).getClientProperty("ComponentType") : null;
			if (null != type) {
				c.setVisible(scratchOrgMode == "ScratchOrgMgmt".equals(type));
			}
		}
		// The default org check box carries no tag, so the loop above leaves it and it is set
		// here.
		scratchOrgCheckBox.setVisible(scratchOrgMode);

		// Lists the scratch orgs at once and only logs the output, so a failing CLI shows no
		// dialog; the combo box fills when the run finishes.
		runOperation(Operation.LIST, ScratchOrgTask.LOG_OUTPUT);
		// The superclass's rows start at the next free row.
		return super.injectIntoUI(panel, row);
	}

	@Override
	public String getFingerprint() {
		return StringUtils.join(new String[] { String.valueOf(isScratchOrgMode()), getConnectionName(), getUsername() }, ":");
	}

	@Override
	public boolean isComplete() {
		// Only the user name is needed, as the password comes from the CLI when asked for.
		return StringUtils.isNotBlank(getUsername());
	}

	@Override
	public void clear() {
		setConnectionName("");
		setUsername("");
		setFilePath("");
		// The text fields exist only after injectIntoUI, so clear also works before the UI is
		// built. The mode and the default flag keep their values.
		if (null != identityField) {
			identityField.setText("");
		}
		if (null != fileField) {
			fileField.setText("");
		}
	}

	@Override
	public void saveState(Properties registry) {
		// Mode and the default flag are always written; the three strings are written only when
		// not blank, and restoreState gives each missing one an empty string.
		registry.put(SCRATCH_ORG_MODE_PROP, String.valueOf(isScratchOrgMode()));
		registry.put(SCRATCH_ORG_CHECKED_PROP, String.valueOf(scratchOrgChecked));
		if (StringUtils.isNotBlank(getConnectionName())) {
			registry.put(CONNECTION_NAME_PROP, getConnectionName());
		}
		if (StringUtils.isNotBlank(getUsername())) {
			registry.put(USERNAME_PROP, getUsername());
		}
		if (StringUtils.isNotBlank(getFilePath())) {
			registry.put(FILE_PATH_PROP, getFilePath());
		}
	}

	@Override
	public void restoreState(Properties registry) {
		setScratchOrgMode(Boolean.parseBoolean(registry.getProperty(SCRATCH_ORG_MODE_PROP)));
		setScratchOrgChecked(Boolean.parseBoolean(registry.getProperty(SCRATCH_ORG_CHECKED_PROP)));
		setConnectionName(registry.getProperty(CONNECTION_NAME_PROP, ""));
		setUsername(registry.getProperty(USERNAME_PROP, ""));
		setFilePath(registry.getProperty(FILE_PATH_PROP, ""));
	}

	@Override
	public void setEnabledUI(boolean enabled) {
		Arrays.asList(new JComponent[] {
				modeToggle,
				identityField,
				existingCredentialsComboBox,
				fileField,
				browseButton,
				createButton,
				deleteButton,
				scratchOrgCheckBox,
		}).forEach((component) -> {
			// Components are null until injectIntoUI has run.
			if (null != component) {
				component.setEnabled(enabled);
			}
		});
	}

}
