package license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server: a plain HTTP server on localhost that refuses every request,
 * whatever its path, method or body, with 403 and the body "License refused". Nothing configures
 * it otherwise. Point the application's licenseServer url at getUrl().
 */
public class LicenseStub {
	private static final byte[] refusal = "License refused".getBytes(StandardCharsets.UTF_8);
	private final HttpServer server;

	/**
	 * @param port the port, 0 for any free one
	 */
	public LicenseStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
		server.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(403, refusal.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(refusal);
			}
		});
	}

	public LicenseStub start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Starts the stand-in on the port of system property license.stub.port (8081). */
	public static void main(String[] args) throws Exception {
		System.out.println("Licence-server stand-in: " + new LicenseStub(Integer.getInteger("license.stub.port", 8081)).start().getUrl());
	}
}
