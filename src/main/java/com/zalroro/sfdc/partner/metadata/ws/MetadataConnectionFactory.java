package com.zalroro.sfdc.partner.metadata.ws;

import com.zalroro.sfdc.partner.PartnerSession;
import com.sforce.soap.metadata.MetadataConnection;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens metadata API connections for a partner session: the same session id on the metadata
 * endpoint of the session's server, through the session's proxy and timeouts.
 */
public class MetadataConnectionFactory {
	/**
	 * Partner endpoints end in "/services/Soap/u/62.0/orgId" and metadata ones in
	 * "/services/Soap/m/62.0/orgId"; the group is the API version.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("/Soap/[a-z]/(\\d+\\.\\d+)");

	public MetadataConnection getMetadataConnection(PartnerSession session) throws ConnectionException {
		ConnectorConfig partnerConfig = session.getConnectorConfig();
		ConnectorConfig config = new ConnectorConfig();
		config.setSessionId(session.getSessionId());
		config.setServiceEndpoint(partnerConfig.getServiceEndpoint().replace("/Soap/u/", "/Soap/m/"));
		config.setProxy(partnerConfig.getProxy());
		config.setProxyUsername(partnerConfig.getProxyUsername());
		config.setProxyPassword(partnerConfig.getProxyPassword());
		config.setConnectionTimeout(partnerConfig.getConnectionTimeout());
		config.setReadTimeout(partnerConfig.getReadTimeout());
		return new MetadataConnection(config);
	}

	/**
	 * The API version the session logged in with, read from its endpoint.
	 */
	public Double getApiVersion(PartnerSession session) {
		return parseApiVersion(session.getConnectorConfig().getServiceEndpoint());
	}

	/**
	 * The version in a SOAP endpoint, or null when it names none.
	 */
	static Double parseApiVersion(String endpoint) {
		Matcher matcher = VERSION_PATTERN.matcher(endpoint);
		return matcher.find() ? Double.valueOf(matcher.group(1)) : null;
	}
}
