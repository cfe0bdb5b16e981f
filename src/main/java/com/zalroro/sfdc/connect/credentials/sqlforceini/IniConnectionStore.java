/*
 * Keeps the saved Salesforce connections in memory under case-insensitive keys and moves them to
 * and from one XML file. getInstance creates the single store and loads the default file. load
 * replaces the map and makes its file the target of flush, and save writes each connection as one
 * attribute-only element, encrypting both passwords. Every public instance method synchronizes on
 * the store, so through them the map is never read while another thread loads it.
 */
package com.zalroro.sfdc.connect.credentials.sqlforceini;

import com.zalroro.sfdc.connect.credentials.SalesforceCredentials;
import com.zalroro.util.Encryptor;
import com.zalroro.util.XmlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The saved Salesforce connections, kept in an XML file: SalesforceConnections.xml in the user's home unless
 * another file is loaded. Each connection element holds the key it is stored under, its settings
 * and its credentials, with the passwords encrypted.
 */
public class IniConnectionStore {
	private static Log log = LogFactory.getLog(IniConnectionStore.class);
	private static final String DEFAULT_FILE_NAME = "SalesforceConnections.xml";
	private static IniConnectionStore instance;

	/**
	 * CASE_INSENSITIVE_ORDER makes Prod and prod one key, and the names come back sorted ignoring
	 * case.
	 */
	private final Map<String,IniConnection> connections = new TreeMap<String,IniConnection>(String.CASE_INSENSITIVE_ORDER);
	private final Encryptor encryptor = new Encryptor();
	private final XmlHelper xmlHelper = new XmlHelper();
	private File file;

	private IniConnectionStore() {}

	/**
	 * The single instance, created lazily and loaded from the default file when that exists.
	 */
	public static synchronized IniConnectionStore getInstance() {
		if (null == instance) {
			instance = new IniConnectionStore();
			// The target is set before loading, so flush writes here even when the file is absent
			// or fails to load; a failed load is logged and the store is returned empty.
			instance.file = new File(System.getProperty("user.home"), DEFAULT_FILE_NAME);
			if (instance.file.isFile()) {
				try {
					instance.load(instance.file);
				}
				catch(Exception ex) {
					log.error("Cannot load saved connections from " + instance.file, ex);
				}
			}
		}
		return instance;
	}

	/**
	 * Null when there is no connection of that name.
	 */
	public synchronized IniConnection getConnection(String name) {
		// A null name gives null without touching the map, as the case-insensitive comparator does
		// not accept null.
		return null == name ? null : connections.get(name);
	}

	public synchronized void putConnection(String name,IniConnection connection) {
		connections.put(name, connection);
	}

	public synchronized void removeConnection(String name) {
		connections.remove(name);
	}

	public synchronized List<String> getConnectionNames() {
		// A copy, so callers can change it without changing the store.
		return new ArrayList<String>(connections.keySet());
	}

	/**
	 * The connections whose credentials are complete, so that they can log in.
	 */
	public synchronized List<String> getProfileNames() {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String,IniConnection> e : connections.entrySet()) {
			// Connections whose credentials are incomplete are skipped; the order is the key
			// order.
			if (e.getValue().getCredentials().isComplete())
				names.add(e.getKey());
		}
		return names;
	}

	/**
	 * Replaces the connections with those of the file, which later flushes write back to.
	 */
	public synchronized void load(File f) throws IOException, ParserConfigurationException, SAXException {
		// Parsing comes first, so a file that cannot be read or parsed throws before the map or
		// the target file changes.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("connection");
		connections.clear();
		file = f;
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			// The name attribute and the key attribute are read separately; the map key comes from
			// key.
			IniConnection c = new IniConnection(xmlHelper.getAttribute(e, "name"));
			c.setConnectionType(xmlHelper.getAttribute(e, "connectionType"));
			c.setServiceEndpoint(xmlHelper.getAttribute(e, "serviceEndpoint"));
			String timeout = xmlHelper.getAttribute(e, "timeout");
			// A timeout that is not a whole number throws NumberFormatException and leaves the
			// connections read so far in the map.
			c.setTimeout(null == timeout ? null : Integer.valueOf(timeout));
			c.setProxyHost(xmlHelper.getAttribute(e, "proxyHost"));
			c.setProxyUser(xmlHelper.getAttribute(e, "proxyUser"));
			c.setProxyPassword(encryptor.decrypt(xmlHelper.getAttribute(e, "proxyPassword")));
			// Reads the credential attributes from the same element.
			c.getCredentials().restoreState(e);
			connections.put(e.getAttribute("key"), c);
		}
	}

	public synchronized void save(File f) throws IOException, TransformerConfigurationException, SAXException {
		TransformerHandler h = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
		h.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
		// Opening the stream empties the file, so an error part way through leaves it partly
		// written; the stream is closed either way.
		try (OutputStream out = new FileOutputStream(f)) {
			h.setResult(new StreamResult(out));
			h.startDocument();
			h.startElement("", "", "connections", new AttributesImpl());
			for (Map.Entry<String,IniConnection> e : connections.entrySet()) {
				IniConnection c = e.getValue();
				SalesforceCredentials cred = c.getCredentials();
				AttributesImpl a = new AttributesImpl();
				addAttribute(a, "key", e.getKey());
				addAttribute(a, "name", c.getName());
				addAttribute(a, "connectionType", c.getConnectionType());
				addAttribute(a, "serviceEndpoint", c.getServiceEndpoint());
				addAttribute(a, "timeout", null == c.getTimeout() ? null : c.getTimeout().toString());
				addAttribute(a, "proxyHost", c.getProxyHost());
				addAttribute(a, "proxyUser", c.getProxyUser());
				// The proxy password is encrypted here and decrypted by load.
				addAttribute(a, "proxyPassword", encryptor.encrypt(c.getProxyPassword()));
				// The names SalesforceCredentials.restoreState reads
				addAttribute(a, "username", cred.getUsername());
				addAttribute(a, "password", encryptor.encrypt(cred.getPassword()));
				addAttribute(a, "securityToken", cred.getSecurityToken());
				h.startElement("", "", "connection", a);
				h.endElement("", "", "connection");
			}
			h.endElement("", "", "connections");
			h.endDocument();
		}
	}

	/**
	 * Saves to the file last loaded, or the default file.
	 */
	public synchronized void flush() throws IOException, TransformerConfigurationException, SAXException {
		// The file is the default one in the user's home until load picks another.
		save(file);
	}

	private void addAttribute(AttributesImpl a,String name,String value) {
		// Null values are left out, so such fields come back absent rather than as empty text.
		if (null != value)
			a.addAttribute("", "", name, "CDATA", value);
	}
}
