/*
 * Logs into Salesforce with the OAuth JWT bearer flow instead of a password. login builds a signed
 * assertion from the credentials: the header and claims are Base64url-encoded, then signed with
 * RS256 using a key read from a keystore. It posts the assertion to the token URL derived from the
 * service endpoint, parses the JSON reply into the token fields, and writes the access token and
 * an instance-based SOAP endpoint into the caller's ConnectorConfig. The getters return null until
 * login has succeeded.
 */
package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.connect.credentials.JwtCredentials;
import com.zalroro.util.FileUtil;
import com.zalroro.util.HttpClientFactory;
import com.zalroro.util.HttpClientSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sforce.ws.ConnectorConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uses a key from a keystore to log into Salesforce without having to use
 * the user name and password. 
 */
public class JwtSessionLogin {
	private final static String jwtHeader = "{\"alg\":\"RS256\"}";
	private final static String grantType = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	private JwtCredentials credentials;
	private String baseUrl;
	private String tokenUrl;
	/**
	 * Case-insensitive map from keystore file extension to KeyStore type name, filled in the
	 * static block below.
	 */
	private static final Map<String,String> keystoreTypes = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
	private String accessToken;
	private String scope;
	private String instanceUrl;
	private String userId;
	private String tokenType;
	
	static {
		keystoreTypes.put("jks", "JKS");
		keystoreTypes.put("p12", "PKCS12");
		keystoreTypes.put("pfx", "PKCS12");
	}
	public JwtSessionLogin(JwtCredentials credentials,String serviceEndpoint) throws MalformedURLException {
		this.credentials = credentials;
		URL url = new URL(serviceEndpoint);
		this.baseUrl = "https://" + url.getHost(); 
		this.tokenUrl = baseUrl + "/services/oauth2/token";
	}
	private PrivateKey loadPrivateKey() {
		try {
			KeyStore ks;
			// The extension jks selects JKS, and p12 or pfx select PKCS12, in any letter case;
			// anything else falls back to the platform default type.
			String t = FileUtil.getExtension(credentials.getKeystorePath());
			if (keystoreTypes.containsKey(t))
				ks = KeyStore.getInstance(keystoreTypes.get(t));
			else
				ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(new FileInputStream(credentials.getKeystorePath()), credentials.getKeystorePassword().toCharArray());
			PrivateKey pk = (PrivateKey) ks.getKey(credentials.getKeyAlias(), credentials.getKeyPassword().toCharArray());
			// getKey returns null for an unknown alias, and that null is turned into an explicit
			// error naming the alias.
			if (null == pk)
				throw new Exception("Unable to load key \"" + credentials.getKeyAlias() + "\" from keystore.");
			return pk;
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	private byte[] sign(String txt,PrivateKey pk) {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(pk);
			// getBytes uses the platform default charset, as do the header and claims encodings in
			// buildAssertion.
			signature.update(txt.getBytes());
			byte[] sig = signature.sign();
			return sig;
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	private String buildClaims() {
		Gson g = new GsonBuilder().create();
		JsonObject o = new JsonObject();
		o.addProperty("iss", credentials.getClientId());
		o.addProperty("aud", baseUrl);
		o.addProperty("sub", StringUtils.trimToEmpty(credentials.getUsername()));
		// exp is in seconds since the epoch: with the current time at 1,000 s and 5 minutes, it is
		// 300 + 1000 = 1300.
		o.addProperty("exp", 60 * credentials.getExpirationMinutes() + new Date().getTime() / 1000);
		return g.toJson(o);
	}
	/**
	 * Produces header.claims.signature, where the signature covers the exact Base64url text of the
	 * first two parts joined by a dot, so the order of these steps matters.
	 */
	private String buildAssertion() {
		String x = "";
		x = x + org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(jwtHeader.getBytes());
		x = x + ".";
		x = x + org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(buildClaims().getBytes());
		PrivateKey pk = loadPrivateKey();
		byte[] sig = sign(x,pk);
		x = x + "." + org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(sig);
		return x;
	}
	private void parseResponse(String x) {
		JsonElement j = new JsonParser().parse(x); 
		// All five keys must be present in the reply; if one is missing, get returns null and
		// getAsString then fails.
		accessToken = ((JsonObject) j).get("access_token").getAsString();
		scope = ((JsonObject) j).get("scope").getAsString();
		instanceUrl = ((JsonObject) j).get("instance_url").getAsString();
		userId = ((JsonObject) j).get("id").getAsString();
		tokenType = ((JsonObject) j).get("token_type").getAsString();
	}
	public void login(ConnectorConfig config) {
		try {
			HttpClientSettings clientSettings = new HttpClientSettings();
			clientSettings.setConnectionTimeout(config.getConnectionTimeout());
			clientSettings.setReadTimeout(config.getReadTimeout());
			// Proxy settings are copied only for socket-address proxies; the NTLM domain and proxy
			// credentials are added only when non-blank.
			if (null != config.getProxy() && config.getProxy().address() instanceof InetSocketAddress) {
				InetSocketAddress isock = (InetSocketAddress)config.getProxy().address();
				clientSettings.setProxyHost(isock.getHostString());
				clientSettings.setProxyPort(Integer.valueOf(isock.getPort()));
				if (!StringUtils.isBlank(config.getNtlmDomain()))
					clientSettings.setNtlmDomain(config.getNtlmDomain());
				if (!StringUtils.isBlank(config.getProxyUsername()))
					clientSettings.setProxyUsername(config.getProxyUsername());
				if (!StringUtils.isBlank(config.getProxyPassword()))
					clientSettings.setProxyPassword(config.getProxyPassword());
			}
			HttpClient httpClient = HttpClientFactory.getInstance().createClient(clientSettings);
			HttpPost post = new HttpPost(tokenUrl);
			List<NameValuePair> forms = new ArrayList<NameValuePair>();
			forms.add(new BasicNameValuePair("grant_type", grantType));
			forms.add(new BasicNameValuePair("assertion", buildAssertion()));
			post.setEntity(new UrlEncodedFormEntity(forms));
			HttpResponse res = httpClient.execute(post);
			int rc = res.getStatusLine().getStatusCode();
			// The whole body is read before the status is checked, so an error reply can be quoted
			// in the exception.
			InputStream in = res.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				response.append(line);
			}
			br.close();
			if (200 != rc) {
				throw new Exception("Error " + rc + " Logging into Salesforce: " + response.toString());
			}
			parseResponse(response.toString());
			config.setManualLogin(false);
			config.setSessionId(getAccessToken());
			URL url = new URL("https://login.salesforce.com/services/Soap/u/59.0");
			config.setServiceEndpoint(getInstanceUrl() + url.getPath());
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	public String getAccessToken() {
		return accessToken;
	}
	public String getScope() {
		return scope;
	}
	public String getInstanceUrl() {
		return instanceUrl;
	}
	public String getUserId() {
		return userId;
	}
	public String getTokenType() {
		return tokenType;
	}
	
	// Rethrows any throwable unchanged, without wrapping checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to the inferred type parameter is unchecked and erased, so the original
		// throwable is thrown as is, even when it is a checked exception.
		throw (T) t;
	}
	
}
