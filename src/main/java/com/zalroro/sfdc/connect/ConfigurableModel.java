package com.zalroro.sfdc.connect;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A connection target the user configures in a panel and that is saved with the session.
 *
 * @param <B> bean type of the model
 * @param <L> listener told of enabled and status changes
 * @param <D> user interface decorator
 */
public interface ConfigurableModel<B, L extends ListenerBase<?>, D extends DecoratorBase<?>> {
	/**
	 * Stores the settings as attributes of the element; the flag says whether secrets are
	 * included (encrypted).
	 */
	void saveState(Document document, Element element, boolean encrypted);

	void restoreState(Element element);

	/**
	 * Name of the place the data is written to.
	 */
	String getTargetName();

	void clear();

	/**
	 * Copies the settings into the panel, if it was built.
	 */
	void refreshPanel();

	JComponent getPanel();

	String getDisplayName();

	/**
	 * True when the settings are complete enough to use the target.
	 */
	boolean isEnabled();

	/**
	 * Connects directly, when the target supports it; false otherwise or on failure.
	 */
	boolean connect();

	void disconnect();

	void setEnabledUI(boolean enabled);

	void addListener(L listener);

	void removeListener(L listener);

	void addDecorator(D decorator);

	void removeDecorator(D decorator);

	ConnectionSettings getSettings();
}
