/*
 * Converts ConnectionSettings to and from IniConnection records kept by the shared
 * IniConnectionStore, which does the storage and file I/O; the remaining methods only delegate to
 * it. Saving copies each setting and, for user/password credentials, builds a fresh
 * SalesforceCredentials. Loading rebuilds the settings through the trimming constructor, then
 * applies the name and proxy password that the constructor cannot take.
 */
package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.connect.credentials.ICredentials;
import com.zalroro.sfdc.connect.credentials.ISalesforceUserPasswordCredentials;
import com.zalroro.sfdc.connect.credentials.SalesforceCredentials;
import com.zalroro.sfdc.connect.credentials.sqlforceini.IniConnection;
import com.zalroro.sfdc.connect.credentials.sqlforceini.IniConnectionStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class ConnectionStore {
	private Log log = LogFactory.getLog(ConnectionStore.class);
	
	private ConnectionStore() {}
	
	private static ConnectionStore instance;
	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static ConnectionStore getInstance() {
		if (null == instance)
			instance = new ConnectionStore();
		return instance;
	}
	
	public void saveConnection(String name,ConnectionSettings connectionSettings) {
		IniConnection c = new IniConnection(name);
		c.setName(connectionSettings.getName());
		// Stored as the enum constant's name so that parseConnectionType can read it back on load.
		c.setConnectionType(connectionSettings.getConnectionType().name());
		c.setProxyPassword(connectionSettings.getProxyPassword());
		c.setServiceEndpoint(connectionSettings.getServiceEndpoint());
		c.setProxyUser(connectionSettings.getProxyUser());
		c.setTimeout(connectionSettings.getTimeout());
		c.setProxyHost(connectionSettings.getProxyHost());
		try {
			ICredentials cred = connectionSettings.getCredentials();
			// For any other kind of credentials, setCredentials is never called here.
			if (cred instanceof ISalesforceUserPasswordCredentials) {
				ISalesforceUserPasswordCredentials up = (ISalesforceUserPasswordCredentials)cred;
				SalesforceCredentials sur = new SalesforceCredentials();
				sur.setUsername(up.getUsername());
				sur.setPassword(up.getPassword());
				sur.setSecurityToken(up.getSecurityToken());
				c.setCredentials(sur);
			}
		}
		catch(Exception ex) {
			// A failure while reading the credentials is only logged; the connection is still
			// stored below without them.
			log.error("Cannot get credentials for " + connectionSettings.getCredentials().getClass().getName(),ex);
		}
		IniConnectionStore.getInstance().putConnection(name,c);
	}


	public void removeConnection(String name) {
		IniConnectionStore.getInstance().removeConnection(name);
	}
	
	public ConnectionSettings loadConnection(String name) {
		IniConnection n = IniConnectionStore.getInstance().getConnection(name);
		if (null == n)
			return null;
		// Fallback used if the stored type text cannot be parsed; the error is logged and loading
		// continues.
		ConnectionType ct = ConnectionType.Sandbox;
		try {
			ct = ConnectionSettings.parseConnectionType(n.getConnectionType());
		}
		catch(Exception ex) {
			log.error("Cannot parse connection type " + n.getConnectionType(),ex);
		}
		// Goes through the string constructor, so the username, password, token, endpoint and
		// proxy values come back trimmed.
		ConnectionSettings cs = new ConnectionSettings(ct,n.getCredentials().getUsername(),n.getCredentials().getPassword(),
				n.getCredentials().getSecurityToken(),n.getServiceEndpoint(),n.getTimeout(),n.getProxyHost(),n.getProxyUser());
		// The name and proxy password are not constructor parameters, so they are applied
		// afterwards.
		cs.setName(n.getName());
		cs.setProxyPassword(n.getProxyPassword());
		return cs;
	}

	public List<String> listConnections() {
		return IniConnectionStore.getInstance().getConnectionNames();
	}
	
	public void loadFile(File f) throws IOException, ParserConfigurationException, SAXException {
		IniConnectionStore.getInstance().load(f);
	}
	
	public void saveFile(File f) throws IOException, TransformerConfigurationException, SAXException {
		IniConnectionStore.getInstance().save(f);
	}
	
	public void flush() throws IOException, TransformerConfigurationException, SAXException  {
		IniConnectionStore.getInstance().flush();
	}
}
