/*
 * Each request is routed by its path with runs of slashes collapsed into one. A query failure
 * becomes a 400 JSON error list, and any other throwable becomes a 500 through
 * SalesforceStub.fail.
 */
package salesforce;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Salesforce: REST and browser paths. REST query and queryAll with nextRecordsUrl
 * paging and query?explain= plans (/services/data/v{version}/), sobjects/{object}/{id}/
 * richTextImageFields/{field}/{refId}, the OAuth JWT bearer grant (/services/oauth2/token), the
 * front door (/secur/frontdoor.jsp?sid=, which sets the session cookies), the rtaImage servlet
 * (needs the sid cookie) and the seed's static files (200; any other path 404).
 */
class RestApi implements HttpHandler {
	private static final Pattern sidCookie = Pattern.compile("(?:^|;\\s*)sid=([^;]+)");
	private final Org org;

	RestApi(Org org) {
		this.org = org;
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> params = SalesforceStub.params(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/services/data/")) {
				data(ex, path.split("/"), params);
			} else if ("/services/oauth2/token".equals(path)) {
				token(ex, SalesforceStub.params(new String(SalesforceStub.body(ex), StandardCharsets.UTF_8)));
			} else if ("/secur/frontdoor.jsp".equals(path)) {
				frontDoor(ex, params.get("sid"));
			} else if ("/servlet/rtaImage".equals(path)) {
				Matcher sid = sidCookie.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
				Org.Image image = org.images.get(params.get("eid") + "/" + params.get("refid"));
				if (!sid.find() || null == org.sessionUser(sid.group(1))) {
					SalesforceStub.send(ex, 401, "text/html", "<html><body>Please log in</body></html>".getBytes(StandardCharsets.UTF_8));
				} else if (null == image || !image.feoid.equals(params.get("feoid")) || !live(image.eid)) {
					SalesforceStub.send(ex, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
				} else {
					SalesforceStub.send(ex, 200, image.contentType, image.bytes);
				}
			} else {
				boolean found = org.files.contains(path);
				// A listed static path gets a page that only echoes the path, not the file content
				// Salesforce would serve; any unlisted path gets 404.
				SalesforceStub.send(ex, found ? 200 : 404, "text/html", ("<html><body>" + (found ? path : "Not found") + "</body></html>").getBytes(StandardCharsets.UTF_8));
			}
		} catch (Soql.SoqlException e) {
			try {
				json(ex, 400, errors(e.code, e.getMessage()));
			} catch (Exception x) {
				SalesforceStub.fail(ex, x);
			}
		} catch (Throwable t) {
			SalesforceStub.fail(ex, t);
		}
	}

	private boolean live(String id) {
		Map<String, String> rec = org.byId.get(id);
		return null != rec && !Soql.deleted(rec);
	}

	private static JsonArray errors(String code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("errorCode", code);
		JsonArray array = new JsonArray();
		array.add(error);
		return array;
	}

	private static void json(HttpExchange ex, int status, JsonElement body) throws Exception {
		SalesforceStub.send(ex, status, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** /services/data/v{version}/{query|queryAll}[/{locator}] and /sobjects/.../richTextImageFields/... */
	private void data(HttpExchange ex, String[] parts, Map<String, String> params) throws Exception {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (null == auth || null == org.sessionUser(auth.replaceFirst("^(Bearer|OAuth)\\s+", ""))) {
			json(ex, 401, errors("INVALID_SESSION_ID", "Session expired or invalid"));
			return;
		}
		String resource = parts.length > 4 ? parts[4] : "";
		String prefix = "/services/data/" + parts[3] + "/";
		if (resource.matches("query|queryAll") && parts.length > 5) {
			int dash = parts[5].lastIndexOf('-');
			Soql cursor = dash < 0 ? null : org.cursors.get(parts[5].substring(0, dash));
			if (null == cursor) {
				json(ex, 400, errors("INVALID_QUERY_LOCATOR", "invalid query locator"));
			} else {
				json(ex, 200, page(cursor, prefix, parts[5].substring(0, dash), Integer.parseInt(parts[5].substring(dash + 1))));
			}
		} else if (resource.matches("query|queryAll") && params.containsKey("explain")) {
			json(ex, 200, new Soql(org, params.get("explain")).explain());
		} else if (resource.matches("query|queryAll")) {
			Soql query = new Soql(org, params.get("q"));
			query.rows = query.run("queryAll".equals(resource));
			Matcher batch = Pattern.compile("batchSize=(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Sforce-Query-Options")));
			query.batch = batch.find() ? Math.max(200, Math.min(2000, Integer.parseInt(batch.group(1)))) : 2000;
			json(ex, 200, page(query, prefix, null, 0));
		} else if ("sobjects".equals(resource) && 10 == parts.length && "richTextImageFields".equals(parts[7])) {
			Org.Image image = org.images.get(parts[6] + "/" + parts[9]);
			if (null == image || !image.field.equalsIgnoreCase(parts[8]) || !live(parts[6]) || !org.records(parts[5]).contains(org.byId.get(parts[6]))) {
				json(ex, 404, errors("NOT_FOUND", "The requested resource does not exist"));
			} else {
				SalesforceStub.send(ex, 200, image.contentType, image.bytes);
			}
		} else {
			// Any other REST resource gives 404 in this stub, though Salesforce serves many more
			// resources under this prefix.
			json(ex, 404, errors("NOT_FOUND", "The requested resource does not exist"));
		}
	}

	/** One page of a query's rows as REST JSON, with nextRecordsUrl when rows remain. */
	private JsonObject page(Soql query, String prefix, String cursor, int from) {
		int to = Math.min(query.rows.size(), from + query.batch);
		JsonArray records = new JsonArray();
		for (Map<String, String> rec : query.rows.subList(Math.min(from, to), to)) {
			JsonObject o = record(query.def, rec, prefix);
			for (String[] path : query.fields) {
				add(o, rec, query.def, path, 0, prefix);
			}
			records.add(o);
		}
		JsonObject result = new JsonObject();
		result.addProperty("totalSize", query.rows.size());
		result.addProperty("done", to >= query.rows.size());
		if (!result.get("done").getAsBoolean()) {
			result.addProperty("nextRecordsUrl", prefix + "query/" + (null == cursor ? org.cursor(query) : cursor) + "-" + to);
		}
		result.add("records", records);
		return result;
	}

	private static JsonObject record(Org.ObjectDef def, Map<String, String> rec, String prefix) {
		JsonObject attributes = new JsonObject();
		attributes.addProperty("type", def.name);
		attributes.addProperty("url", prefix + "sobjects/" + def.name + "/" + rec.get("Id"));
		JsonObject o = new JsonObject();
		o.add("attributes", attributes);
		return o;
	}

	/** Adds one selected path, typed by its field, nesting related records by relationship name. */
	private void add(JsonObject target, Map<String, String> rec, Org.ObjectDef def, String[] path, int depth, String prefix) {
		String name = path[depth];
		if (depth == path.length - 1) {
			String v = rec.get(name);
			String type = def.field(name).type;
			target.add(name, null == v ? JsonNull.INSTANCE : "boolean".equals(type) ? new JsonPrimitive(Boolean.parseBoolean(v))
					: type.matches("int|double|currency|percent") ? new JsonPrimitive(new BigDecimal(v)) : new JsonPrimitive(v));
			return;
		}
		Org.FieldDef f = def.relationship(name);
		Map<String, String> related = null == rec.get(f.name) ? null : org.byId.get(rec.get(f.name));
		if (null == related) {
			target.add(name, JsonNull.INSTANCE);
			return;
		}
		Org.ObjectDef target2 = org.object(f.arg);
		if (!target.has(name)) {
			target.add(name, record(target2, related, prefix));
		}
		add(target.getAsJsonObject(name), related, target2, path, depth + 1, prefix);
	}

	private void frontDoor(HttpExchange ex, String sid) throws Exception {
		if (null == org.sessionUser(sid)) {
			SalesforceStub.send(ex, 401, "text/html", "<html><body>Invalid session</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (String cookie : new String[] { "sid=" + sid, "BrowserId=" + UUID.randomUUID().toString().replace("-", ""),
				"sid_Client=" + sid.substring(sid.indexOf('!') + 1, sid.indexOf('!') + 9), "clientSrc=" + ex.getRemoteAddress().getAddress().getHostAddress(), "inst=APP" }) {
			ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/; Secure");
		}
		// This stub answers 200 with a fixed page and never reads a return URL, whereas
		// Salesforce's front door redirects the browser after setting the session.
		SalesforceStub.send(ex, 200, "text/html", "<html><body>Logged in</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The JWT bearer grant: an RS256 assertion signed by the connected app's key, issued by its
	 * client id, for this server's audience, not expired, for a known user.
	 */
	private void token(HttpExchange ex, Map<String, String> form) throws Exception {
		String problem = null;
		String[] jwt = String.valueOf(form.get("assertion")).split("\\.");
		JsonObject claims = null;
		if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type"))) {
			problem = "unsupported_grant_type:grant type not supported";
		} else if (3 != jwt.length || !"RS256".equals(JsonParser.parseString(decode(jwt[0])).getAsJsonObject().get("alg").getAsString())) {
			problem = "invalid_grant:invalid assertion";
		} else {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(org.appKey);
			signature.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
			claims = JsonParser.parseString(decode(jwt[1])).getAsJsonObject();
			String audience = "https://" + ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			if (!signature.verify(Base64.getUrlDecoder().decode(jwt[2]))) {
				problem = "invalid_grant:invalid assertion signature";
			} else if (!claims.has("iss") || !claims.get("iss").getAsString().equals(org.clientId)) {
				problem = "invalid_client_id:client identifier invalid";
			} else if (!claims.has("aud") || !audience.equals(claims.get("aud").getAsString())) {
				problem = "invalid_grant:audience is invalid";
			} else if (!claims.has("exp") || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
				problem = "invalid_grant:expired authorization code";
			} else if (!claims.has("sub") || null == org.user(claims.get("sub").getAsString())) {
				problem = "invalid_grant:user hasn't approved this consumer";
			}
		}
		JsonObject result = new JsonObject();
		if (null != problem) {
			result.addProperty("error", problem.substring(0, problem.indexOf(':')));
			result.addProperty("error_description", problem.substring(problem.indexOf(':') + 1));
			json(ex, 400, result);
			return;
		}
		String userId = org.user(claims.get("sub").getAsString()).get("Id");
		String base = SalesforceStub.base(ex);
		result.addProperty("access_token", org.newSession(userId));
		// The scope is always api in this stub, whatever scopes the connected app grants.
		result.addProperty("scope", "api");
		result.addProperty("instance_url", base);
		result.addProperty("id", base + "/id/" + org.orgId() + "/" + userId);
		result.addProperty("token_type", "Bearer");
		json(ex, 200, result);
	}

	private static String decode(String part) {
		return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
	}
}
