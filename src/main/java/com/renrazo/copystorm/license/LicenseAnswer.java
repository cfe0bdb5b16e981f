/*
 * Holds the licence server's yes or no and its reason, filled by the constructor or by JSON
 * deserialisation.
 */
package com.renrazo.copystorm.license;

/**
 * The licence server's answer to a question.
 */
public class LicenseAnswer {
	private boolean granted;
	private String message;

	LicenseAnswer(boolean ngranted, String nmessage) {
		this.granted = ngranted;
		this.message = nmessage;
	}

	public boolean isGranted() {
		return granted;
	}

	public String getMessage() {
		return message;
	}
}
