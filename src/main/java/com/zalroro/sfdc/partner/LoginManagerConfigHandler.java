package com.zalroro.sfdc.partner;

import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Reads a LoginManager configuration into the registries LoginManager keeps. An object element
 * names an object; its related, field and recordType children name what belongs to it.
 */
public class LoginManagerConfigHandler extends DefaultHandler {
	private final LoginManager manager;
	private String objectName;

	public LoginManagerConfigHandler(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public void startElement(String uri,String localName,String qName,Attributes attributes) {
		String name = attributes.getValue("name");
		if ("object".equals(qName)) {
			objectName = name;
			manager.getObjectNames().add(name);
			LoginManager.knownObjects.add(name);
		} else if ("related".equals(qName)) {
			if (!LoginManager.relatedObjects.containsKey(objectName))
				LoginManager.relatedObjects.put(objectName, new TreeSet<String>(String.CASE_INSENSITIVE_ORDER));
			LoginManager.relatedObjects.get(objectName).add(name);
			LoginManager.knownObjects.add(name);
		} else if ("field".equals(qName)) {
			LoginManager.registerFieldDefinition(new FieldDefinition(objectName, name));
		} else if ("recordType".equals(qName)) {
			LoginManager.registerRecordType(new RecordTypeDefinition(objectName, name));
		}
	}
}
