package com.zalroro.sfdc.partner.rest;

import com.zalroro.sfdc.partner.PartnerSession;
import com.sforce.ws.ConnectorConfig;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the REST connection of a session from its SOAP service endpoint: same host, same API
 * version.
 */
public class RestConnectionFactory {
	private static final Pattern versionPattern = Pattern.compile("/services/Soap/[a-z]/([0-9.]+)");

	public RestConnection create(PartnerSession session) {
		try {
			ConnectorConfig config = session.getConnectorConfig();
			URI endpoint = new URI(config.getServiceEndpoint());
			Matcher matcher = versionPattern.matcher(endpoint.getPath());
			matcher.find();
			String baseUrl = endpoint.getScheme() + "://" + endpoint.getRawAuthority() + "/services/data/v" + matcher.group(1);
			return new RestConnection(baseUrl, session.getSessionId(), config);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
