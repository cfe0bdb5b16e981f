package com.zalroro.sfdc.connect.credentials;

import static org.junit.jupiter.api.Assertions.*;

import com.zalroro.sfdc.connect.credentials.sqlforceini.IniConnection;
import com.zalroro.sfdc.connect.credentials.sqlforceini.IniConnectionStore;

import java.awt.GridBagLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class CredentialsTest {

	/** J20: typing into the fields fills the credentials; the password is saved encrypted. */
	@Test
	void salesforceCredentialsFollowTheFieldsAndSaveToXml() throws Exception {
		SalesforceCredentials c = new SalesforceCredentials();
		boolean[] complete = { false };
		c.addListener(b -> complete[0] = b);
		c.injectIntoUI(new JPanel(new GridBagLayout()), 0);
		c.usernameField.setText("user@example.com");
		assertFalse(complete[0]);
		c.passwordField.setText("secret");
		c.securityTokenField.setText("TOKEN");
		assertTrue(complete[0]);

		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("connection");
		c.saveState(e, true);
		assertEquals("user@example.com", e.getAttribute("username"));
		assertFalse(e.getAttribute("password").isEmpty() || e.getAttribute("password").contains("secret"));
		SalesforceCredentials restored = new SalesforceCredentials();
		restored.restoreState(e);
		assertEquals("user@example.com:secret:TOKEN", restored.getFingerprint());
	}

	/** J22: the profile chosen in the combo gives the credentials. */
	@Test
	void iniCredentialsUseTheChosenProfile() {
		IniConnectionStore store = IniConnectionStore.getInstance();
		for (String name : new String[] { "alpha", "beta" }) {
			IniConnection c = new IniConnection(name);
			c.getCredentials().setUsername(name + "@example.com");
			c.getCredentials().setPassword("pw-" + name);
			store.putConnection(name, c);
		}
		store.putConnection("noLogin", new IniConnection("noLogin"));
		try {
			SqlForceIniCredentials cred = new SqlForceIniCredentials();
			cred.injectIntoUI(new JPanel(new GridBagLayout()), 0);
			assertEquals(2, cred.profileCombo.getItemCount());
			assertEquals("alpha@example.com", cred.getUsername());
			cred.profileCombo.setSelectedItem("beta");
			assertEquals("beta@example.com", cred.getUsername());
			assertEquals("pw-beta", cred.getPassword());
		} finally {
			for (String name : new String[] { "alpha", "beta", "noLogin" })
				store.removeConnection(name);
		}
	}

	/** J21: Salesforce and JDBC Keepass credentials read an entry through kpcli. */
	@Test
	void keepassEntriesAreReadThroughKpcli(@TempDir Path dir) throws Exception {
		Files.copy(Paths.get("/usr/bin/kpcli"), dir.resolve("kpcli.pl"));
		Process p = new ProcessBuilder("perl", "-MFile::KeePass", "-e",
				"$k=File::KeePass->new; $g=$k->add_group({title=>'passwords'});"
				+ "$k->add_entry({title=>'sf',username=>'kp@example.com',password=>'kpw',group=>$g,strings=>{Token=>'KTOK'}});"
				+ "$k->save_db('" + dir.resolve("passwords.kdbx") + "','master')").inheritIO().start();
		assertEquals(0, p.waitFor());
		System.setProperty("copystorm.root", dir.toString());
		try {
			KeepassSalesforceCredentials sf = new KeepassSalesforceCredentials();
			assertTrue(sf.isAvailable());
			sf.setKeepassPassword("master");
			sf.setKeepassEntry("/passwords/sf");
			assertEquals("kp@example.com", sf.getUsername());
			assertEquals("kpw", sf.getPassword());
			assertEquals("KTOK", sf.getSecurityToken());

			KeepassUserPasswordCredentials jdbc = new KeepassUserPasswordCredentials();
			jdbc.setKeepassPassword("master");
			jdbc.setKeepassEntry("/passwords/none");
			assertThrows(Exception.class, jdbc::getUsername);
			jdbc.setKeepassEntry("/passwords/sf");
			assertEquals("kpw", jdbc.getPassword());
		} finally {
			System.clearProperty("copystorm.root");
		}
	}
}
