package com.zalroro.sfdc.partner;

import com.sforce.ws.MessageHandler;

import java.io.File;

/*
 * What a login needs: the connection settings plus the options LoginManager adds.
 */
public class LoginRequest {
	private final ConnectionSettings settings;
	private int timeout;
	private Class<? extends MessageHandler> handlerClass;
	private File configFile;

	public LoginRequest(ConnectionSettings settings) {
		this.settings = settings;
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * Connect and read timeout in milliseconds.
	 */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public Class<? extends MessageHandler> getHandlerClass() {
		return handlerClass;
	}

	/**
	 * A handler of this class sees every SOAP message of the connection.
	 */
	public void setHandlerClass(Class<? extends MessageHandler> handlerClass) {
		this.handlerClass = handlerClass;
	}

	public File getConfigFile() {
		return configFile;
	}

	/**
	 * A LoginManager configuration file read when the session starts, or null.
	 */
	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}
}
