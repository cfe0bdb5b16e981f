/*
 * Runnable startup check: an exempt checker returns at once, and if the checker refuses launch
 * over the main frame, the JVM exits with status zero.
 */
package com.renrazo.copystorm.application.ui;

class StartupLicenseCheck implements Runnable {
	StartupLicenseCheck(MainWindow nowner, LaunchChecker nlicenseChecker) {
		this.owner = nowner;
		this.checker = nlicenseChecker;
	}

	public void run() {
		if (this.checker.isExempt()) {
			return;
		}
		if (!this.checker.confirmLaunch(owner.frame))
			System.exit(0);
	}

	final LaunchChecker checker;
	final MainWindow owner;
}
