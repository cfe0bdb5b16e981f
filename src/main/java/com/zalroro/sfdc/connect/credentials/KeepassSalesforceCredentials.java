/*
 * Supplies a Salesforce username, password and security token by reading one Keepass entry through
 * the kpcli Perl script. The constructor looks up the passwords.kdbx database and the script, and
 * isAvailable depends on both being found. The user supplies only the Keepass file password and
 * the entry path. These are persisted as XML attributes and mirrored into Swing fields once
 * injectIntoUI has built them. The credential getters run readKeepassEntry lazily, only when the
 * entry:password fingerprint differs from the one of the last successful read, and otherwise
 * return the values cached from that read.
 */
package com.zalroro.sfdc.connect.credentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

import com.zalroro.util.AppFileLocator;

import lombok.SneakyThrows;

public class KeepassSalesforceCredentials extends AbstractSalesforceUserPasswordCredentials {
	private static Log log = LogFactory.getLog(KeepassSalesforceCredentials.class);
	private static final String KEEPASS_FILE_NAME = "passwords.kdbx";
	private static final String KPCLI_SCRIPT_NAME = "kpcli.pl";
	/**
	 * Each pattern is tried with find() on every output line, so the label may sit anywhere in the
	 * line and group 1 takes the rest of it; for the line "  Uname: admin" the username becomes
	 * "admin".
	 */
	private static Pattern USERNAME_PATTERN = Pattern.compile("Uname: (.*)");
	private static Pattern PASSWORD_PATTERN = Pattern.compile("Pass: (.*)");
	private static Pattern TOKEN_PATTERN = Pattern.compile("Token = (.*)");

	// State variable attributes
	private static final String KEEPASS_PASSWORD_ATTR = "keepass_password";
	private static final String KEEPASS_ENTRY_ATTR = "keepass_entry";

	// Program support files
	private File keepassFile = null;
	/**
	 * isAvailable returns false while either of these is null.
	 */
	private File kpcliScript = null;
	
	// State variables
	String keepassPassword = "";
	/**
	 * Empty defaults let getFingerprint and isComplete work before restoreState or any user input.
	 */
	String keepassEntry = "";
	
	// UI components
	JPasswordField passwordField;
	JTextField entryField;
	/**
	 * Results of the last successful kpcli read; the getters hand these out until the fingerprint
	 * changes.
	 */
	private String parsedUsername;
	private String parsedPassword;
	private String parsedSecurityToken;
	/**
	 * Null at first, so the first getter call always triggers a read.
	 */
	private String lastFingerprint;

	public KeepassSalesforceCredentials() {
		super();
		keepassFile = AppFileLocator.findFile(KEEPASS_FILE_NAME);
		kpcliScript = AppFileLocator.findFile(KPCLI_SCRIPT_NAME);
	}

	/**
	 * Before injectIntoUI runs the field is null and only the state changes; afterwards the shown
	 * text is updated too.
	 */
	public void setKeepassPassword(String value) {
		this.keepassPassword = value;
		if (null != passwordField) {
			passwordField.setText(value);
		}
	}
	
	public void setKeepassEntry(String value) {
		this.keepassEntry = value;
		if (null != entryField) {
			entryField.setText(value);
		}
	}
	
	public String getKeepassPassword() {
		return keepassPassword;
	}
	
	public String getKeepassEntry() {
		return keepassEntry;
	}

	/**
	 * Runs kpcli to show the entry and parses the username, password and
	 * the "Token" attribute from its output. The Keepass password is handed
	 * over in a temporary file.
	 */
	@SneakyThrows
	private void readKeepassEntry() {
		File temp = null;
		OutputStream os = null;		
		BufferedReader stdinReader;
		int exitCode;
		try {
			// The finally block deletes this file whether kpcli ran, failed to start or exited
			// with an error.
			temp = File.createTempFile("renrazo", "tmp");
			os = new FileOutputStream(temp);
			// getBytes uses the platform default charset, so kpcli reads the password in that
			// encoding.
			os.write(keepassPassword.getBytes());
			os.close();
			// No shell is involved: "show -f " plus the entry path is passed as a single argument,
			// so spaces in the path are not split.
			ProcessBuilder pb = new ProcessBuilder(
					"perl",
					kpcliScript.getAbsolutePath(),
					"-kdb", keepassFile.getAbsolutePath(),
					"--pwfile", temp.getAbsolutePath(),
					"--command", "show -f " + keepassEntry);
			// Error output is merged into standard output, so kpcli messages also pass through the
			// parsing loop below.
			pb.redirectErrorStream(true);
			Process process = pb.start();
			stdinReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The process is waited for before parsing; its output is then read from this reader.
			exitCode = process.waitFor();			
		} finally {
			if (null != temp) {
				if (null != os) {
					os.close();
				}
				temp.delete();
			}
		}
		// A non-zero exit stops before the cached values are reset, so earlier values remain.
		// Through @SneakyThrows the exception reaches the getter's caller without a checked
		// declaration.
		if (0 != exitCode) {
			log.info("Error reading from keepass file, return code: " + exitCode);
			throw new Exception("Error reading from keepass file, return code: " + exitCode);
		}
		String line = null;
		// Values are reset so nothing from a previous entry survives; when a label appears on
		// several lines, the last match wins.
		parsedUsername = "";
		parsedPassword = "";
		parsedSecurityToken = "";
		while ((line = stdinReader.readLine()) != null) {
			Matcher matcher = USERNAME_PATTERN.matcher(line);
			if (matcher.find()) {
				parsedUsername = matcher.group(1);
			}
			matcher = PASSWORD_PATTERN.matcher(line);
			if (matcher.find()) {
				parsedPassword = matcher.group(1);
			}
			matcher = TOKEN_PATTERN.matcher(line);
			if (matcher.find()) {
				parsedSecurityToken = matcher.group(1);
			}
		}
		if ("" == parsedUsername && ""  == parsedPassword && "" == parsedSecurityToken) {
			log.info("No keepass entry found for " + keepassEntry);
			throw new Exception("No keepass entry found for " + keepassEntry);
		}
	}


	@Override
	public String getUsername() {
		// lastFingerprint is assigned only after readKeepassEntry returns normally, so a failed
		// read is retried on the next call of any getter.
		if (!StringUtils.equals(lastFingerprint, getFingerprint())) {
			readKeepassEntry();
			lastFingerprint = getFingerprint();
		}
		return parsedUsername;
	}

	@Override
	public String getPassword() {
		if (!StringUtils.equals(lastFingerprint, getFingerprint())) {
			readKeepassEntry();
			lastFingerprint = getFingerprint();
		}
		return parsedPassword;
	}

	@Override
	public String getSecurityToken() {
		if (!StringUtils.equals(lastFingerprint, getFingerprint())) {
			readKeepassEntry();
			lastFingerprint = getFingerprint();
		}
		return parsedSecurityToken;
	}

	@Override
	public void saveState(Element connections, boolean includePassword) {
		// The entry path is always written; the Keepass password is written only when
		// includePassword is set, and then in encrypted form.
		saveXMLAttribute(connections, KEEPASS_ENTRY_ATTR, getKeepassEntry());
		if (includePassword) {
			saveXMLAttribute(connections, KEEPASS_PASSWORD_ATTR, encrypt(getKeepassPassword()));
		}
	}

	@Override
	public void restoreState(Element connections) {
		String keepassEntry = loadXMLAttribute(connections, KEEPASS_ENTRY_ATTR);
		// Missing attributes become empty strings; going through the setters also refreshes any
		// fields that have already been built.
		setKeepassEntry(null == keepassEntry ? "" : keepassEntry);
		String keepassPassword = loadXMLAttribute(connections, KEEPASS_PASSWORD_ATTR);
		setKeepassPassword(null == keepassPassword ? "" : decrypt(keepassPassword));
	}

	@Override
	public int injectIntoUI(JPanel panel, int row) {
		// The fields are created with the current state before the document listeners are
		// attached, so the initial text does not reach the listeners.
		passwordField = new JPasswordField(keepassPassword);
		entryField = new JTextField(keepassEntry);
		passwordField.getDocument().addDocumentListener(new KeepassSfPasswordFieldListener(this));
		entryField.getDocument().addDocumentListener(new KeepassSfEntryFieldListener(this));
		// row++ gives each row its index and advances the counter: starting at row 3, the password
		// takes row 3, the entry row 4, and the superclass continues from 5.
		addRowToUI("Password", "Keepass file password.", passwordField, panel, row++);
		addRowToUI("Entry", 
				"Path to the password entry in Keepass<br>" +
				"For example, a password entry named 'salesforce' in the folder 'Network',<br>" +
				"with the Network folder located in the root folder named 'passwords',<br>" +
				"would have an entry of '/passwords/Network/salesforce'", entryField, panel, row++);
		return super.injectIntoUI(panel, row);
	}

	@Override
	public String getFingerprint() {
		// Entry "/passwords/Network/salesforce" with password "pw" gives
		// "/passwords/Network/salesforce:pw"; a change to either value forces a new kpcli read.
		return StringUtils.join(new String[] { getKeepassEntry(), getKeepassPassword() }, ":");
	}

	@Override
	public boolean isComplete() {
		// Only the Keepass inputs are checked; the Salesforce values themselves are unknown until
		// a read.
		if (StringUtils.isNotBlank(getKeepassEntry()) && StringUtils.isNotBlank(getKeepassPassword())) {
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		setKeepassPassword("");
		setKeepassEntry("");
	}

	@Override
	public boolean isAvailable() {
		if (null != keepassFile && null != kpcliScript) {
			return true;
		}
		return false;
	}

	@Override
	public void setEnabledUI(boolean enabled) {
		// The fields are null until injectIntoUI runs, hence the per-component check.
		Arrays.asList(new JComponent[] {
				passwordField,
				entryField,
		}).forEach((component) -> {
			if (null != component) {
				component.setEnabled(enabled);
			}
		});
	}

}
