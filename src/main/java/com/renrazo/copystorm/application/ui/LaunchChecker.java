package com.renrazo.copystorm.application.ui;

import java.awt.Frame;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import com.renrazo.copystorm.license.LicenseAnswer;
import com.renrazo.copystorm.license.LicenseLogger;
import com.renrazo.copystorm.license.LicenseServer;

/**
 * The licence check of a launch. The licence server decides whether this user's launch is exempt;
 * otherwise the user is shown its answer and confirms the launch under the License Agreement.
 */
class LaunchChecker {
	final String licenseServerUrl;
	private String refusal = "No licence was found.";

	LaunchChecker(String nlicenseServerUrl) {
		this.licenseServerUrl = nlicenseServerUrl;
	}

	/**
	 * True only when the licence server grants the launch; a server that cannot be asked counts as
	 * a refusal.
	 */
	boolean isExempt() {
		Map<String, String> question = new TreeMap<String, String>();
		question.put("product", AppInfo.getName());
		question.put("check", "launch");
		question.put("user", System.getProperty("user.name"));
		try {
			LicenseAnswer answer = new LicenseServer(licenseServerUrl).ask(question);
			if (!answer.isGranted()) {
				refusal = answer.getMessage();
			}
			return answer.isGranted();
		} catch (Exception e) {
			LicenseLogger.getInstance().reportError("The licence server could not be asked.", e);
			refusal = "The licence server could not be asked: " + e.getMessage();
			return false;
		}
	}

	/**
	 * Asks the user whether to go on without a licence, under the License Agreement.
	 */
	boolean confirmLaunch(Frame frame) {
		return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(frame,
				refusal + "\nContinue and accept the License Agreement?", AppInfo.getName() + " License",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}
}
