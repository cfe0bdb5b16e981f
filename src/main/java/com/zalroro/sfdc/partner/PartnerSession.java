package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.partner.record.OrganizationRecord;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.QueryResult;
import com.sforce.ws.ConnectorConfig;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

/**
 * A logged in Salesforce session, made by LoginManager. It keeps the partner connection and
 * caches the org's object names, the describes it has fetched and the Organization record.
 */
public class PartnerSession {
	private final PartnerConnection connection;
	private final SessionErrorHandler errorHandler = new SessionErrorHandler();
	private boolean queryAll = false;
	private Set<String> tableNames;
	private final Map<String,DescribeSObjectResult> describes = new TreeMap<String,DescribeSObjectResult>(String.CASE_INSENSITIVE_ORDER);
	private OrganizationRecord organization;

	/**
	 * Reads the request's configuration file, if any, into the manager's registries.
	 */
	PartnerSession(LoginManager manager,LoginRequest request,SoapConnection soapConnection) throws Exception {
		this.connection = soapConnection.getConnection();
		if (null != request.getConfigFile())
			SAXParserFactory.newInstance().newSAXParser().parse(request.getConfigFile(), new LoginManagerConfigHandler(manager));
	}

	public ConnectorConfig getConnectorConfig() {
		return connection.getConfig();
	}

	public String getSessionId() {
		return getConnectorConfig().getSessionId();
	}

	/**
	 * The service endpoint the login returned.
	 */
	public URL getServer() {
		try {
			return new URL(getConnectorConfig().getServiceEndpoint());
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Whether queries also return deleted and archived records.
	 */
	public boolean isQueryAll() {
		return queryAll;
	}

	public void setQueryAll(boolean queryAll) {
		this.queryAll = queryAll;
	}

	public SessionErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * The partner connection holds nothing between calls, so a finished request has nothing to
	 * hand back.
	 */
	public void releaseRequest() {
	}

	/**
	 * The names of the org's objects, fetched once.
	 */
	public synchronized List<String> getTableNames() {
		try {
			if (null == tableNames) {
				tableNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
				for (DescribeGlobalSObjectResult r : connection.describeGlobal().getSobjects())
					tableNames.add(r.getName());
			}
			return new ArrayList<String>(tableNames);
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public synchronized boolean hasSObject(String objectName) {
		getTableNames();
		return tableNames.contains(objectName);
	}

	/**
	 * Fetches and keeps the describes of the objects not yet cached, in one call.
	 */
	public synchronized void cacheTableDescriptions(List<String> objectNames) {
		try {
			List<String> missing = new ArrayList<String>();
			for (String objectName : objectNames) {
				if (!describes.containsKey(objectName))
					missing.add(objectName);
			}
			if (missing.isEmpty())
				return;
			for (DescribeSObjectResult r : connection.describeSObjects(missing.toArray(new String[0])))
				describes.put(r.getName(), r);
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The object's describe, cached; null when the org has no such object.
	 */
	public synchronized DescribeSObjectResult describeSObject(String objectName) {
		try {
			if (!describes.containsKey(objectName)) {
				if (!hasSObject(objectName))
					return null;
				describes.put(objectName, connection.describeSObject(objectName));
			}
			return describes.get(objectName);
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The field's describe, matched ignoring case; null when the object or field is missing.
	 */
	public Field describeField(String objectName,String fieldName) {
		DescribeSObjectResult d = describeSObject(objectName);
		if (null == d)
			return null;
		for (Field f : d.getFields()) {
			if (f.getName().equalsIgnoreCase(fieldName))
				return f;
		}
		return null;
	}

	/**
	 * The first of LoginManager.dateFields the object has, or null.
	 */
	public String getTimestampField(String objectName) {
		for (String fieldName : LoginManager.dateFields) {
			if (null != describeField(objectName, fieldName))
				return fieldName;
		}
		return null;
	}

	/**
	 * The org's Organization record, queried once; null when the query returns none.
	 */
	public synchronized OrganizationRecord getOrganization() {
		try {
			if (null == organization) {
				QueryResult qr = connection.query("SELECT Id, Name, NamespacePrefix FROM Organization");
				if (0 < qr.getRecords().length)
					organization = new OrganizationRecord(qr.getRecords()[0]);
			}
			return organization;
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable unchanged, without wrapping checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
