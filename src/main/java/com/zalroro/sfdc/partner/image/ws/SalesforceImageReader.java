/*
 * Downloads images from rtaImage servlet URLs using browser-style session cookies. refreshCookies
 * opens the frontdoor page with the session id and keeps selected Set-Cookie values as one Cookie
 * header, cached together with that session id. fetchImage rebuilds this cache whenever the
 * session id changes, and sends the cookies only to the session's own https host.
 * fetchImageWithRetry gives the session's error handler one chance to retry, and the public
 * methods wrap the checked bytes and content type in result objects.
 */
package com.zalroro.sfdc.partner.image.ws;

import com.zalroro.sfdc.partner.JobEvent;
import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.rest.RestConnection;
import com.zalroro.sfdc.partner.rest.RestConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;

public class SalesforceImageReader implements ImageReader {
	/**
	 * The session id the cached cookieHeader was built for; it stays null until a refresh
	 * completes, which forces a refresh on the next fetch.
	 */
	private String sessionId = null;
	private String cookieHeader = null;
	private ImageUrlParser urlParser = new ImageUrlParser();

	private void refreshCookies(PartnerSession session) {
		try {
			RestConnectionFactory factory = new RestConnectionFactory();
			RestConnection connection = factory.create(session);
			// Cleared first, so a failed refresh leaves no stale pair; sessionId is set again only
			// at the very end.
			sessionId = null;
			cookieHeader = null;
			String frontDoor = "https://" + session.getServer().getHost() + "/secur/frontdoor.jsp?sid=" + session.getSessionId();
			String sid = null;
			String clientSrc = null;
			String sidClient = null;
			String browserId = null;
			String inst = null;
			try (CloseableHttpClient client = connection.createHttpClient()) {
				URIBuilder builder = new URIBuilder(frontDoor);
				URI uri = builder.build();
				HttpGet get = new HttpGet(uri);
				try (CloseableHttpResponse response = client.execute(get)) {
					for (Header header : response.getAllHeaders()) {
						String name = header.getName();
						if (name.equalsIgnoreCase("Set-Cookie")) {
							String theCookie = header.getValue();
							// Only the name=value part before the first ';' is used: "sid=abc;
							// Path=/" gives name sid and stored value "sid=abc". A value that
							// itself contains '=' splits into more than two chunks and is skipped.
							String scrap = theCookie.split(";")[0];
							String[] chunks = scrap.split("=");
							if (2 == chunks.length) {
								String cookieName = chunks[0];
								String cookieValue = chunks[0] + "=" + chunks[1];
								// Only these five names are kept, and a later header with the same
								// name overwrites an earlier one.
								if ("sid".equals(cookieName)) {
									sid = cookieValue;
								}
								if ("BrowserId".equals(cookieName)) {
									browserId = cookieValue;
								}
								if ("sid_Client".equals(cookieName)) {
									sidClient = cookieValue;
								}
								if ("clientSrc".equals(cookieName)) {
									clientSrc = cookieValue;
								}
								if ("inst".equals(cookieName)) {
									inst = cookieValue;
								}

							}
						}
					}
				}
			}
			// Joined in a fixed order with "; ", for example "BrowserId=b; sid=s; sid_Client=c;
			// clientSrc=x; inst=i".
			cookieHeader = StringUtils.join(Arrays.asList(browserId, sid, sidClient, clientSrc, inst), "; ");
			sessionId = session.getSessionId();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private ImageData fetchImage(PartnerSession session, String rtaImageUrl) {
		try {
			// A refresh happens only when the cached cookies belong to another session id, so one
			// session costs one frontdoor request per reader.
			if (!StringUtils.equals(sessionId, session.getSessionId())) {
				refreshCookies(session);
			}

			byte[] content = null;
			String contentTypeName = null;
			RestConnectionFactory factory = new RestConnectionFactory();
			RestConnection connection = factory.create(session);
			try (CloseableHttpClient client = connection.createHttpClient()) {
				URIBuilder builder = new URIBuilder(rtaImageUrl);
				URI uri = builder.build();
				HttpGet get = new HttpGet(uri);
				// Any host other than the session's https host gets a GET with no cookies.
				if (isSessionHost(session, uri)) {
					get.addHeader("Cookie", cookieHeader);
				}
				try (CloseableHttpResponse response = client.execute(get)) {
					// Non-200 responses are reported with the status code only.
					if (200 != response.getStatusLine().getStatusCode()) {
						throw new ImageReadException("Read for image " + rtaImageUrl + " returned status code " + response.getStatusLine().getStatusCode());
					}
					ContentType responseContentType = ContentType.getOrDefault(response.getEntity());
					if (null != responseContentType) {
						contentTypeName = responseContentType.getMimeType();
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					IOUtils.copy(response.getEntity().getContent(), baos);
					content = baos.toByteArray();
				}
			}
			// An empty body is treated as a failed read.
			if (null == content || 0 == content.length) {
				throw new Exception("Image of zero bytes was returned by Salesforce for " + rtaImageUrl);
			}
			// An HTML page in place of image bytes is an error, and its text is included, decoded
			// as UTF-8.
			if (null != contentTypeName && contentTypeName.startsWith("text/html")) {
				throw new Exception("Salesforce responded with text/html for image " + rtaImageUrl + " : Html: " + new String(content, StandardCharsets.UTF_8));
			} else {
				// The declared MIME type wins; otherwise the type is guessed from the leading
				// bytes, and a blank result fails with the body as text.
				String contentType = null != contentTypeName ? contentTypeName : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
				if (StringUtils.isBlank(contentType)) {
					String payload = null;
					try {
						payload = new String(content, StandardCharsets.UTF_8);
					} catch (Error xxx) {
						payload = xxx.toString();
					}
					throw new Exception("Failed to determine contentType for image " + rtaImageUrl + " : Payload: " + payload);
				}
				ImageData result = new ImageData(this, contentType, content);
				return result;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// The session cookies were issued by the session's own server over https and belong only to it.
	private boolean isSessionHost(PartnerSession session, URI uri) {
		return "https".equalsIgnoreCase(uri.getScheme())
				&& StringUtils.equalsIgnoreCase(uri.getHost(), session.getServer().getHost());
	}

	/**
	 * Retries at most once, and only when the session's error handler asks for it; a second
	 * failure propagates as is. Otherwise the handler's exception, or else the original one, is
	 * thrown.
	 */
	private ImageData fetchImageWithRetry(PartnerSession session, String rtaImageUrl) throws Exception {
		try {
			return fetchImage(session, rtaImageUrl);
		} catch (Exception e) {
			JobEvent evt = session.getErrorHandler().handle(e);
			if (evt.isRetry()) {
				return fetchImage(session, rtaImageUrl);
			} else {
				throw (Exception) evt.getException().orElse(e);
			}
		}
	}
	
	@Override
	public void setTimeout(int timeoutMillis) {
	}
	
	/**
	 * eid, feoid and refid must all be in the query before any request is made, and the same three
	 * values are copied into the result.
	 */
	public RtaImageResult getImageFromUrl(PartnerSession session, String rtaImageUrl) throws Exception {
		URI uri = new URI(rtaImageUrl);
		Map<String, String> map = urlParser.parseQuery(uri.getQuery());
		for (String prop : new String[] { "eid", "feoid", "refid" }) {
			if (null == map.get(prop)) {
				throw new Exception("Unrecognized rtaImage url (" + rtaImageUrl + ") missing property '" + prop + "'");
			}
		}
		ImageData image = fetchImageWithRetry(session, rtaImageUrl);
		RtaImageResult img = new RtaImageResult(image.contentType, (String) map.get("eid"), (String) map.get("feoid"), (String) map.get("refid"), image.bytes);
		return img;
	}
	
	@Override
	public RtaImageResult getImage(PartnerSession session, String rtaImageUrl, String recordId, String fld) throws Exception {
		// The image is located by the URL alone.
		return getImageFromUrl(session, rtaImageUrl);
	}

	@Override
	public ImageContent getContent2(PartnerSession session, String objectName, String fieldName, String rtaImageUrl) throws Exception {
		// Unlike getImageFromUrl, this checks no query parameters and fetches the URL as given.
		ImageData image = fetchImageWithRetry(session, rtaImageUrl);
		ImageContent img = new ImageContent(objectName, fieldName, image.contentType, image.bytes);
		return img;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast lets a checked throwable leave a method that declares none.
		throw (T) thrown;
	}
}
