package com.zalroro.sfdc.connect;

import java.util.ArrayList;
import java.util.List;

import com.zalroro.sfdc.partner.ConnectionSettings;
import com.zalroro.sfdc.partner.LoginManager;
import com.zalroro.sfdc.partner.PartnerSession;

/**
 * The connection to the Salesforce server. It logs in with its settings and keeps the session
 * while the credentials and the service endpoint stay the same.
 */
public class ServerConnection {
	private final LoginManager loginManager;
	private final ConnectionSettings settings;
	private final List<ServerConnectionListener> listeners = new ArrayList<ServerConnectionListener>();
	private PartnerSession session;
	/**
	 * Credentials and endpoint the session was made with.
	 */
	private String sessionKey;

	/**
	 * @param nsettings settings read at every connect, so later changes to them apply
	 */
	public ServerConnection(LoginManager nloginManager, ConnectionSettings nsettings) {
		this.loginManager = nloginManager;
		this.settings = nsettings;
	}

	/**
	 * Returns the open session, or logs in when there is none or the settings changed. A failed
	 * login throws and leaves the connection closed.
	 *
	 * @param nautomatic passed to the listeners when a new session is made
	 */
	public synchronized PartnerSession connect(boolean nautomatic) {
		String key = settings.getCredentials().getFingerprint() + "@" + settings.getServiceEndpoint();
		if (null == session || !key.equals(sessionKey)) {
			disconnect(nautomatic);
			session = loginManager.login(settings);
			sessionKey = key;
			fireChanged(nautomatic);
		}
		return session;
	}

	/**
	 * The open session, or null.
	 */
	public synchronized PartnerSession getSession() {
		return session;
	}

	public synchronized void disconnect(boolean nautomatic) {
		if (null != session) {
			session = null;
			sessionKey = null;
			fireChanged(nautomatic);
		}
	}

	public void addServerConnectionListener(ServerConnectionListener listener) {
		listeners.add(listener);
	}

	private void fireChanged(boolean nautomatic) {
		for (ServerConnectionListener listener : new ArrayList<ServerConnectionListener>(listeners)) {
			listener.serverConnectionChanged(this, nautomatic);
		}
	}
}
