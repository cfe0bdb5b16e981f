package com.zalroro.sfdc.connect.credentials;

import com.google.gson.Gson;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;

import lombok.SneakyThrows;

/**
 * The scratch org definition JSON a new scratch org is created from, read from the credentials'
 * definition file when there is one, and an editable combo box with the org name, which the
 * definition's orgName follows as it is typed.
 */
class ScratchOrgDefinitionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	static final String DEFAULT_DEFINITION = "{\n  \"orgName\": \"Scratch Org\",\n  \"edition\": \"Developer\"\n}";
	final JTextArea definitionTextArea;
	final JComboBox<Object> orgNameComboBox;

	@SneakyThrows
	ScratchOrgDefinitionPanel(ScratchOrgCredentials owner)
	{
		super(new BorderLayout(0, 5));
		File file = new File(owner.getFilePath());
		definitionTextArea = new JTextArea(file.isFile() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : DEFAULT_DEFINITION, 15, 50);
		Map<?, ?> definition = new Gson().fromJson(definitionTextArea.getText(), Map.class);
		orgNameComboBox = new JComboBox<Object>(new Object[] { definition.get("orgName") });
		orgNameComboBox.setEditable(true);
		orgNameComboBox.setToolTipText("The org name, also the alias of the new scratch org.");
		orgNameComboBox.getEditor().getEditorComponent().addKeyListener(new OrgNameSyncListener(this, owner));
		add(orgNameComboBox, BorderLayout.NORTH);
		add(new JScrollPane(definitionTextArea), BorderLayout.CENTER);
	}

	String getOrgName()
	{
		return String.valueOf(orgNameComboBox.getEditor().getItem());
	}

	/**
	 * Writes the definition to a temporary file for the CLI and returns its path.
	 */
	@SneakyThrows
	String saveDefinition()
	{
		File file = File.createTempFile("scratch-def", ".json");
		file.deleteOnExit();
		FileUtils.writeStringToFile(file, definitionTextArea.getText(), StandardCharsets.UTF_8);
		return file.getAbsolutePath();
	}
}
