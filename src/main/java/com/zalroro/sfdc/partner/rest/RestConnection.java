package com.zalroro.sfdc.partner.rest;

import com.zalroro.util.HttpClientFactory;
import com.zalroro.util.HttpClientSettings;
import com.sforce.ws.ConnectorConfig;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The REST API of a logged-in session: its versioned base URL, its access token and HTTP clients
 * with the session's timeouts and proxy.
 */
public class RestConnection {
	private String baseUrl;
	private String accessToken;
	private ConnectorConfig config;

	RestConnection(String baseUrl, String accessToken, ConnectorConfig config) {
		this.baseUrl = baseUrl;
		this.accessToken = accessToken;
		this.config = config;
	}

	/**
	 * The instance URL followed by /services/data/v{version}.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Timeouts and proxy are read from the session's ConnectorConfig when the client is made.
	 */
	public CloseableHttpClient createHttpClient() {
		HttpClientSettings settings = new HttpClientSettings();
		settings.setConnectionTimeout(config.getConnectionTimeout());
		settings.setReadTimeout(config.getReadTimeout());
		if (null != config.getProxy() && config.getProxy().address() instanceof InetSocketAddress) {
			InetSocketAddress proxy = (InetSocketAddress) config.getProxy().address();
			settings.setProxyHost(proxy.getHostString());
			settings.setProxyPort(proxy.getPort());
			settings.setProxyUsername(config.getProxyUsername());
			settings.setProxyPassword(config.getProxyPassword());
			settings.setNtlmDomain(config.getNtlmDomain());
		}
		return HttpClientFactory.getInstance().createClient(settings);
	}

	/**
	 * Reads a REST resource as text with the bearer token. Any status other than 200 throws with
	 * the response body, which carries Salesforce's error message.
	 */
	String get(CloseableHttpClient client, URI uri) throws Exception {
		HttpGet get = new HttpGet(uri);
		get.setHeader("Authorization", "Bearer " + accessToken);
		try (CloseableHttpResponse response = client.execute(get)) {
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (200 != response.getStatusLine().getStatusCode()) {
				throw new Exception("Salesforce returned status " + response.getStatusLine().getStatusCode() + " for " + uri + ": " + body);
			}
			return body;
		}
	}
}
