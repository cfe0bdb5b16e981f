/*
 * Serves as the entry point for Partner API logins and holds static, case-insensitive registries
 * of field definitions, record types, describe fields and object names that every instance shares.
 * The first instance loads the built-in XML configuration into those registries through
 * LoginManagerConfigHandler. A login call turns ConnectionSettings into a LoginRequest.
 * loginWithRetry then makes up to two attempts, and in each one createConnection probes with
 * getUserInfo up to five times, so a single login can issue up to ten probe calls before failing.
 */
package com.zalroro.sfdc.partner;

import com.zalroro.util.XmlConfigLoader;
import com.sforce.soap.partner.Field;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * A starting point for logging into Salesforce through the partner API.
 */
public class LoginManager {
	/**
	 * Used when a caller passes a timeout of zero or less.
	 */
	public static int defaultTimeout = 1000000;
	static Log log = LogFactory.getLog(LoginManager.class);
	
	public  static final String[] dateFields = new String[] { "SystemModstamp", "LastModifiedDate", "CreatedDate", "LoginTime", "SentDate" };
	int batchSize = 100;
	int threads = 1;
	private boolean enabled = false;
	private static boolean debug = false;
	private static File configFile = null;
	
	static int maxLength = 255;
	static Map<String,Set<String>> relatedObjects;
	
	static Set<String> knownObjects = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	static Set<String> objectNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	static Map<String,Map<String,FieldDefinition>> fieldDefinitions = new TreeMap<String,Map<String,FieldDefinition>>(String.CASE_INSENSITIVE_ORDER);
	
	static Map<String,Map<String,RecordTypeDefinition>> recordTypes = new TreeMap<String,Map<String,RecordTypeDefinition>>(String.CASE_INSENSITIVE_ORDER);

	static Map<String,Map<String,Field>> fields  = new TreeMap<String,Map<String,Field>>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Loads the built in configuration the first time an instance is created.
	 */
	public LoginManager() {
		// The flag is set before loading, so a failed load is logged once and not retried by later
		// instances.
		if (!loaded) {
			loaded = true;
			relatedObjects = new TreeMap<String,Set<String>>(String.CASE_INSENSITIVE_ORDER);
			// Load built in configuration
			try {
				XmlConfigLoader ldr = new XmlConfigLoader();
				ldr.load(LoginManager.class,"LoginManagerSession.xml",new LoginManagerConfigHandler(this));
			}
			catch(Exception ex) {
				log.error("Failed to load built in LoginManager configuration file",ex);
			}
		}
	}

	public int getBatchSize() {
		return batchSize;
	}
	/**
	 * Get a field definition based on it's name and owning SObject name
	 * @param objectName - Salesforce object name
	 * @param fieldName - The field within the object
	 * @return - The field definition instance, or null if not found
	 */
	public static FieldDefinition getFieldDefinition(String objectName,String fieldName) {
		// Returns null for a null argument or an unknown object; lookups ignore letter case in
		// both names.
		if (null != objectName && null != fieldName && null != fieldDefinitions.get(objectName))
			return fieldDefinitions.get(objectName).get(fieldName);
		return null;
	}
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
		// Out-of-range sizes reset to 100, not to the nearest bound: 0 gives 100, 250 gives 100,
		// and 50 stays 50.
		if(this.batchSize < 1) {
			this.batchSize = 100;
		} else if(this.batchSize > 100) {
			this.batchSize = 100;
		}
	}

	public void setThreads(int threads) {
		// Clamped into the range 1 to 20: -3 gives 1 and 50 gives 20.
		this.threads = Math.max(1, threads);
		this.threads = Math.min(20, this.threads);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/*
	 * Create a SOAP connection
	 */
	SoapConnection createConnection(LoginRequest request) {
		try {
			SoapConnection con = SoapConnection.create(request);
			int retrySfConnection = 5;
			int wasb = 50;
			// A connection is returned only once getUserInfo succeeds; the fifth failure is
			// wrapped and thrown, and each earlier failure waits 50 ms before retrying.
			for(int y=1;y<=retrySfConnection;y++) {
            try {
            	con.getConnection().getUserInfo();
                break;
            } catch(Exception client2ServerError) {
            	if (y == retrySfConnection)
            		throw new Exception("Initial Salesforce connection failed",client2ServerError);
                // An interrupted sleep is ignored, and the next attempt goes ahead.
                try {
                    Thread.sleep(wasb);
                } catch(InterruptedException cant_happen) {
                    ;
                }
            }
			}
			return con;
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/*
	 * Login with a retry.
	 */
	public PartnerSession loginWithRetry(LoginRequest request) {
		try {
			PartnerSession cn = null;
			int retryDelayMillis = 150;
			int maxAttempts = 2;
			// Makes up to two attempts 150 ms apart; a success breaks out of the loop, and the
			// second failure is rethrown wrapped around its cause.
			for (int i=1;i<=maxAttempts;i++) {
				try { 
					SoapConnection conn = createConnection(request);
					cn = new PartnerSession(this,request,conn);
				} catch (Exception ex) {
					log.info("Error logging into Salesforce",ex);
					if (i==maxAttempts)
						throw new Exception("Salesforce login failed",ex);
					try {
						Thread.sleep(retryDelayMillis);
					}
					catch(InterruptedException ex2) {
						;
					}
					continue;
				}
				break;
			}
			return cn;
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Perform a Salesforce SOAP login.
	 * @param connectionSettings the connection settings
	 * @param timeout the timeout, or a value of 0 or less for the default
	 * @return the session
	 */
	public PartnerSession login(ConnectionSettings connectionSettings,int timeout) {
		LoginRequest request = new LoginRequest(connectionSettings);
		request.setTimeout(timeout <= 0 ? defaultTimeout : timeout);
		// Debug mode swaps in ServiceHandler as the request's handler class; the static config
		// file is passed to every request.
		if(isDebug()) {
			request.setHandlerClass(ServiceHandler.class);
		}
		request.setConfigFile(getConfigFile());
		return loginWithRetry(request);
	}
	/*
	 * Login using connection settings and the default timeout.
	 */
	public PartnerSession login(ConnectionSettings connectionSettings) {
		return login(connectionSettings,defaultTimeout);
	}
	/*
	 * Login using environment independent credentials.
	 */
	public PartnerSession loginAnyEnvironment(String username,String password,String securityToken,int timeout) {
		try {
			// Tries Production first, then Sandbox; if both fail, the Production error is rethrown
			// and the Sandbox error is discarded.
			return login(new ConnectionSettings(ConnectionType.Production,username,password,securityToken),timeout);
		}
		catch(Exception ex) {
			try {
				return login(new ConnectionSettings(ConnectionType.Sandbox,username,password,securityToken),timeout);
			}
			catch(Exception ex2) {
				throw ex;
			}
		}
	}
	/*
	 * Register a field definition for queries
	 */
	public static void registerFieldDefinition(FieldDefinition fd) {
		// Registering the same object and field again replaces the earlier definition.
		if (!fieldDefinitions.containsKey(fd.getObjectName()))
			fieldDefinitions.put(fd.getObjectName(), new TreeMap<String,FieldDefinition>(String.CASE_INSENSITIVE_ORDER));
		fieldDefinitions.get(fd.getObjectName()).put(fd.getFieldName(),fd);
	}
	public static void registerRecordType(RecordTypeDefinition rtd) {
		if (!recordTypes.containsKey(rtd.getObjectName())) {
			recordTypes.put(rtd.getObjectName(), new TreeMap<String,RecordTypeDefinition>(String.CASE_INSENSITIVE_ORDER));
		}
		// A blank record type name is stored under the key '*'.
		recordTypes.get(rtd.getObjectName()).put(StringUtils.isBlank(rtd.getRecordTypeName()) ? "*" : rtd.getRecordTypeName(), rtd);
	}
	public static void registerField(String sobjectName,Field f) {
		if (!fields.containsKey(sobjectName))
			fields.put(sobjectName,new TreeMap<String,Field>(String.CASE_INSENSITIVE_ORDER));
		fields.get(sobjectName).put(f.getName(), f);
	}
	public static void unregisterField(String sobjectName,String fieldName) {
		// Unknown object names are ignored rather than creating an empty map.
		if (!fields.containsKey(sobjectName))
			return;
		fields.get(sobjectName).remove(fieldName);
	}
	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		LoginManager.debug = debug;
	}

	public static void setConfigFile(File cfg) {
		LoginManager.configFile = cfg;
	}

	public static File getConfigFile() {
		return LoginManager.configFile;
	}
	static private boolean loaded = false;
	public Set<String> getObjectNames() {
		// Returns the shared static set itself, not a copy, so any changes are seen by every
		// instance.
		return objectNames;
	}

	// Rethrows any throwable unchanged, without wrapping checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Callers write throw sneakyThrow(t) so that each catch block visibly ends in a throw; the
		// actual throw happens inside here.
		throw (T) t;
	}
}
