package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.connect.credentials.ISalesforceUserPasswordCredentials;
import com.zalroro.sfdc.connect.credentials.JwtCredentials;
import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectorConfig;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/*
 * A logged in partner API connection.
 */
public class SoapConnection {
	private final PartnerConnection connection;

	private SoapConnection(PartnerConnection connection) {
		this.connection = connection;
	}

	public PartnerConnection getConnection() {
		return connection;
	}

	/**
	 * The login endpoint of a connection type, with the partner API path of the library.
	 */
	static String getEndpoint(ConnectionType type) throws Exception {
		String path = new URL(Connector.END_POINT).getPath();
		switch (type) {
		case Sandbox:
			return "https://test.salesforce.com" + path;
		case DatabaseDotCom:
			return "https://login.database.com" + path;
		default:
			return "https://login.salesforce.com" + path;
		}
	}

	/**
	 * Logs in. The settings' service endpoint, when set, replaces the connection type's endpoint.
	 * JwtCredentials log in with their key; other credentials send the password with the
	 * security token appended.
	 */
	public static SoapConnection create(LoginRequest request) throws Exception {
		ConnectionSettings settings = request.getSettings();
		String endpoint = StringUtils.isBlank(settings.getServiceEndpoint()) ? getEndpoint(settings.getConnectionType()) : settings.getServiceEndpoint().trim();
		ConnectorConfig config = new ConnectorConfig();
		config.setAuthEndpoint(endpoint);
		config.setServiceEndpoint(endpoint);
		config.setConnectionTimeout(request.getTimeout());
		config.setReadTimeout(request.getTimeout());
		// The proxy is given as host or host:port.
		if (!StringUtils.isBlank(settings.getProxyHost())) {
			String[] proxy = settings.getProxyHost().split(":");
			config.setProxy(proxy[0], proxy.length > 1 ? Integer.parseInt(proxy[1]) : 80);
			config.setProxyUsername(settings.getProxyUser());
			config.setProxyPassword(settings.getProxyPassword());
		}
		if (null != request.getHandlerClass())
			config.addMessageHandler(request.getHandlerClass().getDeclaredConstructor().newInstance());
		if (settings.getCredentials() instanceof JwtCredentials) {
			new JwtSessionLogin((JwtCredentials) settings.getCredentials(), endpoint).login(config);
		} else {
			ISalesforceUserPasswordCredentials cred = (ISalesforceUserPasswordCredentials) settings.getCredentials();
			config.setUsername(cred.getUsername());
			config.setPassword(StringUtils.defaultString(cred.getPassword()) + StringUtils.defaultString(cred.getSecurityToken()));
		}
		return new SoapConnection(Connector.newConnection(config));
	}
}
