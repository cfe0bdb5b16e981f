/*
 * Fetches rich-text field images through the REST richTextImageFields resource. getImage parses
 * eid, feoid and refid from the image URL. fetchImageWithRetry then calls fetchImage, which sends
 * a bearer-token GET and checks the response before wrapping it in RichTextImageData, and calls it
 * once more if the session's error handler asks for a retry. getContent2 instead delegates to
 * SalesforceImageReader. No state is kept between calls apart from the URL parser.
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
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;

public final class RichTextImageReader implements ImageReader {
	/**
	 * Query parameters every accepted image URL must carry; parseImageUrl rejects a URL that is
	 * missing any of them.
	 */
	private static final String[] requiredProperties = new String[] {"eid", "feoid", "refid"};
	private static final String richTextPath = "/richTextImageFields/" ;
	private static final String sobjectsPath = "/sobjects/" ;
	private ImageUrlParser urlParser = new ImageUrlParser();
	
	/**
	 * Example: base B, object Case, field Body, id X1 and ref R9 give
	 * B/sobjects/Case/X1/richTextImageFields/Body/R9. A blank object, id or ref gives an empty
	 * string; fieldName is not checked.
	 */
	private String buildUrl(String urlBase, String sobjectName, String fieldName, String id, String refId) {
		if (StringUtils.isAnyBlank(sobjectName, id, refId)) {
			return "";
		}
		else {
			return urlBase + sobjectsPath + sobjectName + "/" + id +richTextPath + fieldName +"/" + refId; 
		}
	}

	@Override
	public void setTimeout(int timeoutMillis) {
		
	}

	private RichTextImageData fetchImage(PartnerSession session, String sobjectName, String fieldName, String id, String refId) {
		try {
			byte[] content = null;
			String contentTypeName = null;
			RestConnectionFactory factory = new RestConnectionFactory();
			RestConnection connection = factory.create(session);

			String urlBase = connection.getBaseUrl();
			
			String richTextImageUrl = buildUrl(urlBase, sobjectName,fieldName, id, refId);
			URIBuilder builder = new URIBuilder(richTextImageUrl);
			// Every request carries _HttpMethod=GET as an extra query parameter.
			builder.addParameter("_HttpMethod", "GET");
			try (CloseableHttpClient client = connection.createHttpClient()) {	
				URI uri = builder.build();
				HttpGet get = new HttpGet(uri);
				// Authenticates with the connection's access token rather than with cookies.
				get.setHeader("Authorization", "Bearer " + connection.getAccessToken());
				get.setHeader("Accept", "application/octet-stream");

				try (CloseableHttpResponse response = client.execute(get)) {
					// Any status other than 200 ends the read with ImageReadException, which
					// carries the status and the reason phrase.
					if (200 != response.getStatusLine().getStatusCode()) {
						throw new ImageReadException("Read for image " + richTextImageUrl + " returned status code: " + response.getStatusLine().getStatusCode()  + "\n With Reason: " + response.getStatusLine().getReasonPhrase());
					}
					ContentType responseContentType = ContentType.getOrDefault(response.getEntity());
					if (null != responseContentType) {
						contentTypeName = responseContentType.getMimeType();
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The whole body is buffered in memory before the response is closed.
					IOUtils.copy(response.getEntity().getContent(), baos);
					content = baos.toByteArray();
				}
			}

			String imageDescription = sobjectName + "." +fieldName + " for Record '" + id +"' and refid '" +refId+ "'" ;

			// An empty body is an error, not an empty image.
			if (null == content || 0 == content.length) {
				throw new Exception("Image of zero bytes was returned by Salesforce for " + imageDescription);
			}
			// An HTML page returned in place of an image is reported with its text, decoded as
			// UTF-8.
			if (null != contentTypeName && contentTypeName.startsWith("text/html")) {
				throw new Exception("Salesforce responded with text/html for image " + imageDescription + "\n Html: " + new String(content, StandardCharsets.UTF_8));
			} else {
				// Without a declared MIME type, the type is guessed from the leading bytes; if
				// that is blank too, the body is reported as text.
				String contentType = null != contentTypeName ? contentTypeName : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
				if (StringUtils.isBlank(contentType)) {
					String payload = null;
					try {
						payload = new String(content, StandardCharsets.UTF_8);
					} catch (Error xxx) {
						payload = xxx.toString();
					}
					throw new Exception("Failed to determine contentType for image " + imageDescription + "\nPayload: " + payload);
				}
				RichTextImageData result = new RichTextImageData(this, contentType, content);
				return result;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * A retry is one more plain fetchImage call, and its failure propagates without going back to
	 * the handler. Without a retry, the handler's exception or else the original one is thrown.
	 */
	private RichTextImageData fetchImageWithRetry(PartnerSession session, String sobjectName, String fieldName, String eid, String refId) throws Exception {
		try {
			return fetchImage(session, sobjectName,fieldName, eid, refId);
		} catch (Exception e) {
			// Checked exceptions thrown through rethrow in fetchImage are still caught here;
			// Errors pass through.
			JobEvent evt = session.getErrorHandler().handle(e);
			if (evt.isRetry()) {
				return fetchImage(session, sobjectName,fieldName, eid, refId);
			} else {
				throw (Exception) evt.getException().orElse(e);
			}
		}
	}
	
	@Override
	public ImageContent getContent2(PartnerSession session, String objectName, String fieldName, String imgUrl) throws Exception {
		// A fresh SalesforceImageReader is built on every call, so its cookie cache starts empty
		// and the URL is fetched with session cookies.
		return new SalesforceImageReader().getContent2( session, objectName, fieldName, imgUrl);
 	}
	
	private Map<String, String> parseImageUrl(String rtaImageUrl) throws Exception {
		URI uri = new URI(rtaImageUrl);
		// Only the query part is parsed; for example, ?eid=A&feoid=F&refid=R supplies all three
		// required keys.
		Map<String, String> map = urlParser.parseQuery(uri.getQuery());
		for (String prop : requiredProperties) {
			if (null == map.get(prop)) {
				throw new Exception("Unrecognized rtaImage url (" + rtaImageUrl + ") missing property '" + prop + "'");
			}
		}
		return map;
	}
	
	@Override
	public RtaImageResult getImage(PartnerSession session, String rtaImageUrl, String sobjectName, String fieldName) throws Exception {
		Map<String, String> map = parseImageUrl(rtaImageUrl);
		// The third argument is used as the object name, and eid from the URL as the record id.
		RichTextImageData image = fetchImageWithRetry(session, sobjectName,fieldName, (String) map.get("eid"), (String) map.get("refid"));
		RtaImageResult img = new RtaImageResult(image.contentType, (String) map.get("eid"), (String) map.get("feoid"), (String) map.get("refid"), image.bytes);
		return img;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so checked throwables leave undeclared
		// and unwrapped.
		throw (T) thrown;
	}

}
