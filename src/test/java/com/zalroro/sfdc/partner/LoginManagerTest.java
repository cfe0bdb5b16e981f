/*
 * Tests LoginManager against a SalesforceStub server on port 443. Setup creates an RSA key pair
 * with keytool, puts its certificate into the connected app of the seed, and starts one server for
 * all tests. The password test also covers describe calls through the session, a rejected login
 * and connection type parsing. The JWT test restores JwtCredentials from an XML element that
 * points at the generated keystore.
 */
package com.zalroro.sfdc.partner;

import static org.junit.jupiter.api.Assertions.*;

import com.zalroro.sfdc.connect.credentials.JwtCredentials;
import com.zalroro.util.Encryptor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.LoginFault;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import salesforce.SalesforceStub;

/**
 * Logins against the Salesforce stand-in, on port 443 because the JWT login drops the port.
 */
class LoginManagerTest {
	@TempDir
	static File dir;
	static SalesforceStub stub;

	@BeforeAll
	static void start() throws Exception {
		// Creates a 2048-bit RSA key under the alias app, with store and key sharing one password,
		// which jwtLogin relies on.
		keytool("-genkeypair", "-alias", "app", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=app", "-keypass", "storepw");
		// The PEM certificate is read from the process's standard output before waitFor, so the
		// process cannot block on a full pipe.
		Process p = new ProcessBuilder(keytoolCommand("-exportcert", "-rfc", "-alias", "app")).start();
		String pem = new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		assertEquals(0, p.waitFor());
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/salesforce/seed.json"))).getAsJsonObject();
		seed.getAsJsonObject("connectedApp").addProperty("certificate", pem);
		// Other builds on this machine may hold the port for a while.
		for (int i = 0; null == stub; i++) {
			try {
				stub = new SalesforceStub(443, seed.toString()).start();
			} catch (java.net.BindException ex) {
				if (i > 60)
					throw ex;
				Thread.sleep(2000);
			}
		}
		stub.useTrustStore();
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	static String[] keytoolCommand(String... args) {
		// Seven extra slots hold keytool plus the six store options placed after the caller's
		// arguments. For -exportcert -rfc -alias app the array has 11 entries, with the store
		// options at indexes 5 to 10.
		String[] cmd = new String[args.length + 7];
		cmd[0] = "keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		System.arraycopy(new String[] { "-storetype", "PKCS12", "-keystore", new File(dir, "app.p12").getPath(), "-storepass", "storepw" }, 0, cmd, args.length + 1, 6);
		return cmd;
	}

	static void keytool(String... args) throws Exception {
		assertEquals(0, new ProcessBuilder(keytoolCommand(args)).inheritIO().start().waitFor());
	}

	/** J24: password login with the token, describes through the session, a wrong password, connection types. */
	@Test
	void passwordLoginAndDescribe() throws Exception {
		LoginManager manager = new LoginManager();
		// A static lookup that needs no login.
		assertNotNull(LoginManager.getFieldDefinition("attachment", "body"));
		// Debug is a static setting, so it is reset in finally to keep it from affecting later
		// tests.
		LoginManager.setDebug(true);
		try {
			PartnerSession session = manager.login(new ConnectionSettings(ConnectionType.Production, "admin@example.com", "password1", "TOKEN1",
					stub.getAuthEndpoint("62.0"), null, null, null));
			assertEquals("localhost", session.getServer().getHost());
			assertTrue(session.hasSObject("account"));
			assertFalse(session.hasSObject("Nothing__c"));
			assertNotNull(session.describeField("Account", "industry"));
			// The timestamp field comes back as null for an unknown object rather than as an
			// error.
			assertEquals("SystemModstamp", session.getTimestampField("Contact"));
			assertNull(session.getTimestampField("Nothing__c"));
			assertNotNull(session.getOrganization());
			assertNull(session.getOrganization().getNamespacePrefix());
		} finally {
			LoginManager.setDebug(false);
		}

		Exception ex = assertThrows(Exception.class, () -> manager.login(new ConnectionSettings(ConnectionType.Production, "admin@example.com", "wrong", "TOKEN1",
				stub.getAuthEndpoint("62.0"), null, null, null)));
		Throwable cause = ex;
		// The LoginFault may be wrapped, so the loop follows causes until it reaches it.
		while (!(cause instanceof LoginFault))
			cause = cause.getCause();
		assertEquals(ExceptionCode.INVALID_LOGIN, ((LoginFault) cause).getExceptionCode());

		assertEquals(ConnectionType.Sandbox, ConnectionSettings.parseConnectionType("SANDBOX"));
		// An empty string parses as Production and matching ignores case; an unknown value fails
		// with a message that quotes it.
		assertEquals(ConnectionType.Production, ConnectionSettings.parseConnectionType(""));
		Exception bad = assertThrows(Exception.class, () -> ConnectionSettings.parseConnectionType("staging"));
		assertTrue(bad.getMessage().contains("'staging'"));
	}

	/** J25: JWT bearer login with a key the connected app trusts. */
	@Test
	void jwtLogin() throws Exception {
		Encryptor encryptor = new Encryptor();
		// A detached DOM element carries the connection attributes that restoreState reads, with
		// both passwords encrypted by Encryptor.
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("connection");
		e.setAttribute("clientId", "stand-in-client-id");
		e.setAttribute("username", "user@example.com");
		e.setAttribute("keystorePath", new File(dir, "app.p12").getPath());
		e.setAttribute("keystorePassword", encryptor.encrypt("storepw"));
		e.setAttribute("keyAlias", "app");
		e.setAttribute("keyPassword", encryptor.encrypt("storepw"));
		JwtCredentials cred = new JwtCredentials();
		cred.restoreState(e);
		PartnerSession session = new LoginManager().login(new ConnectionSettings(ConnectionType.Production, cred, stub.getAuthEndpoint("62.0"), null, null, null));
		assertNotNull(session.getSessionId());
		// The service endpoint after the JWT login has no port, and it reaches the server only
		// because the server listens on 443.
		assertTrue(session.getConnectorConfig().getServiceEndpoint().startsWith("https://localhost/services/Soap/u/"));
		assertTrue(session.hasSObject("Contact"));
	}
}
