/*
 * Holds everything needed to open one Salesforce connection: its type, credentials, endpoint,
 * timeout and proxy details. The constructors that take a username, password and token wrap them
 * in SalesforceCredentials, while the others accept any ICredentials as given. The getters ending
 * in 2 read those values back only when the credentials are SalesforceCredentials.
 * parseConnectionType turns stored text into a ConnectionType when a connection is loaded.
 */
package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.connect.credentials.ICredentials;
import com.zalroro.sfdc.connect.credentials.SalesforceCredentials;

/*
 * The connection settings class
 */
public class ConnectionSettings {
	private ConnectionType connectionType;
	private ICredentials credentials;
	/**
	 * Like proxyPassword, set only through its setter; no constructor assigns it.
	 */
	private String name;
	private String serviceEndpoint;
	private Integer timeout;
	private String proxyHost;
	private String proxyUser;
	private String proxyPassword;

	/**
	 * Trims every non-null string before storing it, so pasted values with stray spaces still
	 * work; nulls stay null. The setters below store values untrimmed.
	 */
	public ConnectionSettings(ConnectionType connectionType,String username,String password,String securityToken,String serviceEndpoint,Integer timeout,String proxyHost,String proxyUser) {
		this.connectionType = connectionType;
		SalesforceCredentials cred = new SalesforceCredentials();
		cred.setUsername(null == username ? username : username.trim());
		cred.setPassword(null == password ? password : password.trim());
		cred.setSecurityToken(null == securityToken ? securityToken : securityToken.trim());
		credentials = cred;
		this.serviceEndpoint = null == serviceEndpoint ? serviceEndpoint : serviceEndpoint.trim();
		this.timeout = timeout;
		this.proxyHost = null == proxyHost ? proxyHost : proxyHost.trim();
		this.proxyUser = null == proxyUser ? proxyUser : proxyUser.trim();
	}
	public ConnectionSettings(ConnectionType connectionType,String username,String password,String securityToken) {
		this(connectionType,username,password,securityToken, null,null,null,null);
	}
	public ConnectionSettings(ConnectionType connectionType,String username,String password) {
		// Passes an empty security token rather than null.
		this(connectionType,username,password,"");
	}
	/**
	 * Keeps the given credentials object as is; only the endpoint and proxy strings are trimmed.
	 */
	public ConnectionSettings(ConnectionType connectionType,ICredentials credentials,String serviceEndpoint,Integer timeout,String proxyHost,String proxyUser) {
		this.connectionType = connectionType;
		this.credentials = credentials;
		this.serviceEndpoint = null == serviceEndpoint ? serviceEndpoint : serviceEndpoint.trim();
		this.timeout = timeout;
		this.proxyHost = null == proxyHost ? proxyHost : proxyHost.trim();
		this.proxyUser = null == proxyUser ? proxyUser : proxyUser.trim();
	}
	public ConnectionSettings(ConnectionType connectionType,ICredentials credentials) {
		this(connectionType,credentials, null,null,null,null);
	}
	public ConnectionType getConnectionType() {
		return connectionType;
	}

	/**
	 * Returns null when the credentials are any other ICredentials type; the password and token
	 * getters below follow the same rule.
	 */
	public String getUsername2() {
		if (credentials instanceof SalesforceCredentials)
			return ((SalesforceCredentials)credentials).getUsername();
		return null;
	}

	public String getPassword2() {
		if (credentials instanceof SalesforceCredentials)
			return ((SalesforceCredentials)credentials).getPassword();
		return null;
	}
	public String getSecurityToken2() {
		if (credentials instanceof SalesforceCredentials)
			return ((SalesforceCredentials)credentials).getSecurityToken();
		return null;
	}
	public ICredentials getCredentials() {
		return credentials;
	}

	public  void setCredentials(ICredentials credentials) {
		this.credentials = credentials;
	}
	/**
	 * Matches case-insensitively but without trimming, so ' sandbox' throws while null or
	 * all-blank input yields Production. Custom maps to Production and sfdx maps to Sandbox. Each
	 * enum constant's name() parses back to the same constant, which is the form ConnectionStore
	 * saves.
	 */
	public static ConnectionType parseConnectionType(String connType) throws Exception {
		if (null == connType || 0 == connType.trim().length())
			return ConnectionType.Production;
		if ("production".equalsIgnoreCase(connType))
			return ConnectionType.Production;
		if ("sandbox".equalsIgnoreCase(connType))
			return ConnectionType.Sandbox;
		if ("databasedotcom".equalsIgnoreCase(connType))
			return ConnectionType.DatabaseDotCom;
		if ("custom".equalsIgnoreCase(connType))
			return ConnectionType.Production;
		if ("sfdx".equalsIgnoreCase(connType))
			return ConnectionType.Sandbox;
		else
			throw new Exception("Unrecognized connection type: '" + connType + "'. Supported values: Production, Sandbox, Custom, or DatabaseDotCom");
	}
	public String getServiceEndpoint() {
		return serviceEndpoint;
	}
	public void setServiceEndpoint(String serviceEndpoint) {
		this.serviceEndpoint = serviceEndpoint;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}
	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


}
