package salesforce;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for Salesforce: an HTTPS server on localhost serving the calls the project makes,
 * computed from the requests and an org read from a seed JSON file. Partner SOAP
 * (/services/Soap/u/), metadata SOAP (/services/Soap/m/), REST (/services/data/), the Bulk API
 * (/services/async/), the OAuth JWT bearer grant (/services/oauth2/token), the front door,
 * rich-text images and static files.
 * <p>
 * The key pair is made with the JDK's keytool in the stand-in's folder (system property
 * salesforce.stub.dir, default target/salesforce-stub) together with a trust store for clients
 * (trust.p12, password changeit) and a key store for JWT logins (jwt.p12, alias jwt, password
 * changeit). main() also starts the licence-server stand-in.
 */
public class SalesforceStub {
	private static final Log log = LogFactory.getLog(SalesforceStub.class);
	public static final String PASSWORD = "changeit";
	private final File dir;
	private final String seedJson;
	private final int requestedPort;
	private HttpsServer server;
	private ExecutorService executor;
	private Org org;

	/**
	 * @param port the port, 0 for any free one
	 * @param seed the seed JSON file
	 */
	public SalesforceStub(int port, File seed) throws IOException {
		this(port, new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
	}

	public SalesforceStub(int port, String seedJson) {
		this.requestedPort = port;
		this.seedJson = seedJson;
		this.dir = new File(System.getProperty("salesforce.stub.dir", "target/salesforce-stub"));
	}

	/** Starts serving; keys and stores are made first when the folder has none. */
	public SalesforceStub start() throws Exception {
		File keys = new File(dir, "server.p12");
		if (!keys.exists() || !getTrustStore().exists() || !getJwtKeyStore().exists()) {
			makeKeys();
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		org = new Org(seedJson, getInstanceUrl());
		if (null != org.appCertificate) {
			org.appKey = CertificateFactory.getInstance("X.509")
					.generateCertificate(new java.io.ByteArrayInputStream(org.appCertificate.getBytes(StandardCharsets.US_ASCII))).getPublicKey();
		} else {
			KeyStore jwt = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(getJwtKeyStore())) {
				jwt.load(in, PASSWORD.toCharArray());
			}
			org.appKey = jwt.getCertificate("jwt").getPublicKey();
		}
		server.createContext("/services/Soap/u/", new PartnerApi(org));
		server.createContext("/services/Soap/m/", new MetadataApi(org));
		server.createContext("/services/async/", new BulkApi(org));
		RestApi rest = new RestApi(org);
		server.createContext("/services/", rest);
		server.createContext("/", rest);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** https://localhost, with the port unless it is 443. */
	public String getInstanceUrl() {
		return "https://localhost" + (443 == getPort() ? "" : ":" + getPort());
	}

	/** The partner SOAP endpoint to log in at. */
	public String getAuthEndpoint(String apiVersion) {
		return getInstanceUrl() + "/services/Soap/u/" + apiVersion;
	}

	/** PKCS12 trust store (password changeit) holding the server certificate. */
	public File getTrustStore() {
		return new File(dir, "trust.p12");
	}

	/** PKCS12 key store (alias jwt, password changeit) whose certificate the connected app trusts when the seed names none. */
	public File getJwtKeyStore() {
		return new File(dir, "jwt.p12");
	}

	Org getOrg() {
		return org;
	}

	/** Points this JVM's default trust store at the stand-in; takes effect only before the first TLS connection. */
	public void useTrustStore() {
		System.setProperty("javax.net.ssl.trustStore", getTrustStore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	private void makeKeys() throws Exception {
		dir.mkdirs();
		for (String name : new String[] { "server.p12", "server.cer", "trust.p12", "jwt.p12" }) {
			new File(dir, name).delete();
		}
		keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", "server.p12", "-keypass", PASSWORD);
		keytool("-exportcert", "-rfc", "-alias", "localhost", "-keystore", "server.p12", "-file", "server.cer");
		keytool("-importcert", "-noprompt", "-alias", "localhost", "-file", "server.cer", "-keystore", "trust.p12");
		keytool("-genkeypair", "-alias", "jwt", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=connected-app", "-keystore", "jwt.p12", "-keypass", PASSWORD);
	}

	private void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		System.arraycopy(new String[] { "-storetype", "PKCS12", "-storepass", PASSWORD }, 0, cmd, args.length + 1, 4);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (0 != p.waitFor()) {
			throw new IOException("keytool failed: " + output);
		}
	}

	// ---- helpers shared by the handlers

	/** The request body, unzipped when the client compressed it. */
	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return in.readAllBytes();
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		if (null != contentType) {
			ex.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || 0 == body.length ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) {
				out.write(body);
			}
		}
	}

	/** Decoded query or form parameters. */
	static Map<String, String> params(String query) {
		Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (null != query) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	/** The instance URL as the client addressed it. */
	static String base(HttpExchange ex) {
		return "https://" + ex.getRequestHeaders().getFirst("Host");
	}

	/** The API version from a path such as /services/Soap/u/62.0/... or /services/data/v62.0/... */
	static String version(String path) {
		String[] parts = path.split("/");
		return parts.length > 4 ? parts[4] : parts.length > 3 ? parts[3].replaceFirst("^v", "") : "62.0";
	}

	static void fail(HttpExchange ex, Throwable t) {
		log.error("Request " + ex.getRequestURI() + " failed", t);
		try {
			send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			log.error(e);
		}
	}

	static String bytes(ByteArrayOutputStream out) {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Starts the stand-in and the licence-server stand-in until the process ends. System
	 * properties: salesforce.stub.port (443), salesforce.stub.seed (stubs/salesforce/seed.json),
	 * salesforce.stub.dir (target/salesforce-stub), license.stub.port (8081).
	 */
	public static void main(String[] args) throws Exception {
		try {
			SalesforceStub stub = new SalesforceStub(Integer.getInteger("salesforce.stub.port", 443),
					new File(System.getProperty("salesforce.stub.seed", "stubs/salesforce/seed.json"))).start();
			license.LicenseStub licence = new license.LicenseStub(Integer.getInteger("license.stub.port", 8081)).start();
			System.out.println("Salesforce stand-in: " + stub.getAuthEndpoint("62.0"));
			System.out.println("Client settings: -Djavax.net.ssl.trustStore=" + stub.getTrustStore().getAbsolutePath()
					+ " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
			System.out.println("JWT key store: " + stub.getJwtKeyStore().getAbsolutePath() + " (alias jwt, password " + PASSWORD + ")");
			System.out.println("Licence-server stand-in: " + licence.getUrl());
		} catch (Exception e) {
			// A failed start (a port in use) must end the process, or the started server keeps it waiting.
			e.printStackTrace();
			System.exit(1);
		}
		Thread.currentThread().join();
	}
}
