package com.zalroro.sfdc.partner.bulk;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.rest.RestConnectionFactory;
import com.sforce.async.AsyncApiException;
import com.sforce.async.BulkConnection;
import com.sforce.ws.ConnectorConfig;

/**
 * Makes a bulk API connection that uses the session's id, host, API version, timeouts and proxy.
 */
public class BulkConnectionFactory {

	public BulkConnection create(PartnerSession session) throws AsyncApiException {
		ConnectorConfig sessionConfig = session.getConnectorConfig();
		ConnectorConfig config = new ConnectorConfig();
		config.setSessionId(session.getSessionId());
		// The bulk endpoint is /services/async/{version} on the REST API's host.
		config.setRestEndpoint(new RestConnectionFactory().create(session).getBaseUrl().replace("/services/data/v", "/services/async/"));
		config.setCompression(sessionConfig.isCompression());
		config.setConnectionTimeout(sessionConfig.getConnectionTimeout());
		config.setReadTimeout(sessionConfig.getReadTimeout());
		config.setProxy(sessionConfig.getProxy());
		config.setProxyUsername(sessionConfig.getProxyUsername());
		config.setProxyPassword(sessionConfig.getProxyPassword());
		return new BulkConnection(config);
	}
}
