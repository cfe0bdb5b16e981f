/*
 * Loads HtmlUnit at runtime from a directory of jars and drives a WebClient purely through
 * reflection. findHtmlUnitDir locates the directory and createClassLoader puts its jars in a
 * URLClassLoader. The constructor loads WebClient and WebClientOptions from that loader, caches
 * the option setter Methods, builds one client, and applies a 30 second timeout and
 * throw-on-failing-status. Failures of any kind escape as the original throwable.
 */
package com.zalroro.sfdc.partner.image.ws;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HtmlUnitLoader {
	private static Log log = LogFactory.getLog(HtmlUnitLoader.class);
	private URLClassLoader loader;
	private Object client;
	private Class<?> webClientClass;
	private Class<?> webClientOptionsClass;
	private Method getOptionsMethod;
	private Method setTimeoutMethod;
	private Method setThrowOnFailingStatusMethod;
	private String hostName;

	/**
	 * A HtmlUnit folder beside the code source is preferred, then lib/HtmlUnit under the first
	 * root property that is set; the method throws if neither gives an existing path.
	 */
	private File findHtmlUnitDir() {
		try {
			File dir = null;
			try {
				//  Look for an HtmlUnit directory beside the location
				//  this class was loaded from.
				CodeSource codeSource = HtmlUnitLoader.class.getProtectionDomain().getCodeSource();
				if (null != codeSource) {
					String path = codeSource.getLocation().getPath();
					if (null == dir) {
						// For a code source /a/lib/app.jar this gives /a/lib/HtmlUnit; for a
						// classes folder /a/classes/ the parent is /a, which gives /a/HtmlUnit.
						if (path.endsWith(".jar")) {
							dir = new File(new File(path).getParentFile(), "HtmlUnit");
						} else {
							dir = new File(new File(path).getParentFile(), "HtmlUnit");
						}
						if (!dir.exists()) {
							dir = null;
						}
					}
				}
			} catch (SecurityException e) {
			}

			//  Otherwise fall back to lib/HtmlUnit under the application
			//  root named by a system property.
			if (null == dir) {
				// The first property that is set wins, even when its lib/HtmlUnit folder is
				// absent; the check below then throws.
				for (String msProperty : new String[] { "copystorm.root", "renrazo.root" }) {
					String msRoot = System.getProperty(msProperty);
					if (null != msRoot) {
						File msLib = new File(new File(msRoot), "lib");
						dir = new File(msLib, "HtmlUnit");
						break;
					}
				}
			}
			if (null == dir || !dir.exists()) {
				throw new Exception("Failed to find HtmlUnit jar directory: " + dir);
			}
			return dir;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public URLClassLoader createClassLoader() {
		try {
			File dir = findHtmlUnitDir();
			List<URL> jarFileUrls = new ArrayList<URL>();
			// Each name ending in .jar becomes one URL on the new loader's search path.
			File[] jars = dir.listFiles(new JarFilenameFilter(this));
			for (File jar : jars) {
				jarFileUrls.add(jar.toURI().toURL());
			}
			URLClassLoader loader = URLClassLoader.newInstance(jarFileUrls.toArray(new URL[0]));
			return loader;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public HtmlUnitLoader() {
		try {
			this.findHtmlUnitDir();
			this.loader = createClassLoader();
			this.webClientClass = loader.loadClass("com.gargoylesoftware.htmlunit.WebClient");
			this.webClientOptionsClass = loader.loadClass("com.gargoylesoftware.htmlunit.WebClientOptions");
			// These handles are looked up once and reused by setTimeout and
			// setThrowOnFailingStatus, so they must be in place before those calls below.
			this.getOptionsMethod = webClientClass.getDeclaredMethod("getOptions");
			this.setTimeoutMethod = webClientOptionsClass.getDeclaredMethod("setTimeout", int.class);
			this.setThrowOnFailingStatusMethod = webClientOptionsClass.getDeclaredMethod("setThrowExceptionOnFailingStatusCode", boolean.class);

			System.err.println(this.loader);
			System.err.println(this.webClientClass.getClassLoader());
			this.client = this.webClientClass.newInstance();
			this.setTimeout(30000);
			this.setThrowOnFailingStatus(true);
			System.err.println("Instance = " + this.client);
			System.err.println("Instance Class = " + this.webClientClass.newInstance().getClass().getName());
			System.err.println("Instance Class Loader = " + this.webClientClass.newInstance().getClass().getClassLoader().getClass().getName());

			// A failed host lookup is logged and leaves hostName null; construction still
			// succeeds.
			if (null == hostName) {
				try {
					hostName = InetAddress.getLocalHost().getCanonicalHostName();
				} catch (Exception e) {
					log.error("Failed to determine the local computer name in SalesforceImageReader", e);
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void setThrowOnFailingStatus(boolean flag) {
		try {
			// getOptions is invoked on each call, so the flag is applied to the client's current
			// options object.
			Object options = this.getOptionsMethod.invoke(this.client);
			this.setThrowOnFailingStatusMethod.invoke(options, flag);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void setTimeout(int millis) {
		try {
			Object options = this.getOptionsMethod.invoke(this.client);
			this.setTimeoutMethod.invoke(options, millis);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Builds one loader as a standalone check; exceptions are printed, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			HtmlUnitLoader loader = new HtmlUnitLoader();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, and at call sites T becomes RuntimeException, so checked throwables
		// get past the compiler unwrapped.
		throw (T) thrown;
	}
}
