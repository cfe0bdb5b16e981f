/*
 * A plain holder of one saved connection's settings, which IniConnectionStore reads and writes
 * attribute by attribute. Its name is stored apart from the key the store files it under, so the
 * two can differ.
 */
package com.zalroro.sfdc.connect.credentials.sqlforceini;

import com.zalroro.sfdc.connect.credentials.SalesforceCredentials;

/**
 * A saved Salesforce connection: a profile of IniConnectionStore.
 */
public class IniConnection {
	private String name;
	private String connectionType;
	/**
	 * Starts as empty credentials, so load can restore into them without a null check.
	 */
	private SalesforceCredentials credentials = new SalesforceCredentials();
	private String serviceEndpoint;
	/**
	 * Null when no timeout is set; the store then omits the attribute.
	 */
	private Integer timeout;
	private String proxyHost;
	private String proxyUser;
	/**
	 * Kept as plain text here; the store encrypts it only when writing the file.
	 */
	private String proxyPassword;

	public IniConnection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * Empty credentials until others are set.
	 */
	public SalesforceCredentials getCredentials() {
		return credentials;
	}

	public void setCredentials(SalesforceCredentials credentials) {
		this.credentials = credentials;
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
}
