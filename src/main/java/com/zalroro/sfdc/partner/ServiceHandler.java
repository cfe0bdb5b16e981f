/*
 * Logs the full text of each SOAP request and response at info level, decoded as UTF-8, with its
 * endpoint.
 */
package com.zalroro.sfdc.partner;

import com.sforce.ws.MessageHandler;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * The debug handler: logs the SOAP traffic of a connection.
 */
public class ServiceHandler implements MessageHandler {
	/**
	 * SoapConnection builds this handler through its no-argument constructor, so it must keep one.
	 */
	private static Log log = LogFactory.getLog(ServiceHandler.class);

	@Override
	public void handleRequest(URL endpoint,byte[] request) {
		log.info("Request to " + endpoint + ":\n" + new String(request,StandardCharsets.UTF_8));
	}

	@Override
	public void handleResponse(URL endpoint,byte[] response) {
		log.info("Response from " + endpoint + ":\n" + new String(response,StandardCharsets.UTF_8));
	}
}
