/*
 * Keeps the "orgName" property of the scratch org definition JSON in step with the text typed into
 * an editable combo box.
 */
package com.zalroro.sfdc.connect.credentials;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

class OrgNameSyncListener extends KeyAdapter 
{
	final ScratchOrgCredentials owner;
	final ScratchOrgDefinitionPanel jsonPanel;

	OrgNameSyncListener(ScratchOrgDefinitionPanel p_panel, ScratchOrgCredentials owner)
	{
		this.jsonPanel = p_panel;
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) 
	{
		
		// The key event's source must be the combo box's editor component: its parent is cast to
		// JComboBox and the editor's component to JTextComponent.
		String p_newText = ((JTextComponent)((JComboBox)((Component)e.getSource()).getParent()).getEditor().getEditorComponent()).getText();
		// Sync to Text
		
		updateOrgName(p_newText);
	}
	
	public void updateOrgName(String p_orgName)
	{
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		@SuppressWarnings("rawtypes")
		Map jsonProps = gson.fromJson(jsonPanel.definitionTextArea.getText(), Map.class);
		// Adds the key, or replaces it, leaving the other properties as they were.
		jsonProps.put("orgName", p_orgName);
		
		String json = gson.toJson(jsonProps);
		jsonPanel.definitionTextArea.setText(json);
		// Moving the caret to the start after the text is replaced keeps the top of the definition
		// in view.
		jsonPanel.definitionTextArea.setCaretPosition(0);
	}
}
