/*
 * Round-trips a connection through ConnectionStore: it saves the connection under a key, writes
 * the store to a file, removes the entry from memory, loads the file back and reads every setting.
 * The store comes from getInstance and is shared, so the test removes its entry again at the end.
 */
package com.zalroro.sfdc.partner;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionStoreTest {

	/** J22: a connection saved, written to a file, removed, loaded back and read. */
	@Test
	void connectionsAreSavedListedLoadedAndRemoved(@TempDir Path dir) throws Exception {
		ConnectionStore store = ConnectionStore.getInstance();
		ConnectionSettings cs = new ConnectionSettings(ConnectionType.Sandbox, "user@example.com", "secret", "TOKEN",
				"https://localhost:8443/services/Soap/u/62.0", 60, "proxy:3128", "puser");
		cs.setName("Test org");
		cs.setProxyPassword("ppw");
		store.saveConnection("test", cs);
		File f = dir.resolve("connections.xml").toFile();
		store.saveFile(f);
		String xml = Files.readString(f.toPath());
		// Neither the password nor the proxy password appears as plain text in the file, yet both
		// are read back below, so the file holds them in another form.
		assertFalse(xml.contains("secret") || xml.contains("ppw"));

		store.removeConnection("test");
		assertFalse(store.listConnections().contains("test"));
		store.loadFile(f);
		assertTrue(store.listConnections().contains("test"));
		ConnectionSettings back = store.loadConnection("test");
		assertEquals(ConnectionType.Sandbox, back.getConnectionType());
		assertEquals("Test org", back.getName());
		// The fingerprint joins username, password and token with colons, so this also proves that
		// the password survived the file.
		assertEquals("user@example.com:secret:TOKEN", back.getCredentials().getFingerprint());
		assertEquals("https://localhost:8443/services/Soap/u/62.0", back.getServiceEndpoint());
		assertEquals(60, back.getTimeout());
		assertEquals("ppw", back.getProxyPassword());
		store.removeConnection("test");
		// An unknown name gives null rather than an exception.
		assertNull(store.loadConnection("test"));
	}
}
