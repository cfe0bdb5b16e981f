package com.zalroro.sfdc.partner.metadata.ws;

import com.zalroro.sfdc.partner.PartnerSession;
import com.sforce.soap.metadata.FileProperties;
import com.sforce.soap.metadata.Metadata;
import com.sforce.soap.metadata.MetadataConnection;
import com.sforce.soap.metadata.SaveResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Base implementation for a metadata tool. Subclasses must provide the specific metadata type to support.
 */
public abstract class AbstractMetadataTool<T extends Metadata> implements IMetadataTool<T> {
	protected static final Log log = LogFactory.getLog(AbstractMetadataTool.class);
	private String metadataType = null;
	private PartnerSession session = null;
	private MetadataConnection mc = null;
	private Double apiVersion = null;
	private boolean hasNamespacePrefix = true;
	private int readMetadataChunkSize = 10;
	private int writeMetadataChunkSize = 10;
	/**
	 * Shared by every tool, with one cache per PartnerSession found by equals/hashCode. Tools made
	 * on the same session see each other's cached records.
	 */
	private static Map<PartnerSession, MetadataSessionCache> metadataCache = new HashMap<PartnerSession, MetadataSessionCache>();
	private MetadataSessionCache sessionCache;

	/*
	 *
	 * @param conx an open PartnerSession
	 * @param metadataType the metadata type supported by this tool.
	 */
	protected AbstractMetadataTool(PartnerSession conx, String metadataType) {
		this.session = conx;
		this.metadataType = metadataType;
		// ensureType must run here because addRecords and getRecords silently skip types they have
		// no map for.
		if(! metadataCache.containsKey(conx)) {
			metadataCache.put(conx, new MetadataSessionCache());
		}
		sessionCache = metadataCache.get(conx);
		sessionCache.ensureType(metadataType);
		MetadataConnectionFactory factory = new MetadataConnectionFactory();
		// A failure is only logged; the connection then stays null and the API version is still
		// read.
		try {
			mc = factory.getMetadataConnection(this.session);
		} catch(Exception ex) {
			log.error(ex);
		}
		apiVersion = factory.getApiVersion(this.session);
	}

	@Override
	public String getMetadataType() {
		return metadataType;
	}

	@Override
	public MetadataConnection getMetaDataConnection() {
		return mc;
	}

	@Override
	public PartnerSession getSession() {
		return session;
	}

	@Override
	public Double getAPIVersion() {
		return apiVersion;
	}

	@Override
	public void cacheRecords(Collection<T> records) {
		sessionCache.addRecords(this.getMetadataType(), (Collection)records);
	}

	@Override
	public Map<String, T> findCachedRecords(Collection<String> names) {
		 return (Map)sessionCache.getRecords(this.getMetadataType(), names);
	}

	@Override
	public void clearCache(Collection<T> records) {
		sessionCache.removeRecords(this.getMetadataType(), (Collection)records);
	}

	@Override
	public void clearCache() {
		sessionCache.clearType(this.getMetadataType());
	}

	@Override
	public void setReadMetadataChunkSize(int chunkSize) {
		this.readMetadataChunkSize = chunkSize;
	}

	@Override
	public int getReadMetadataChunkSize() {
		return readMetadataChunkSize;
	}

	@Override
	public void setWriteMetadataChunkSize(int chunkSize) {
		this.writeMetadataChunkSize = chunkSize;
	}

	@Override
	public int getWriteMetadataChunkSize() {
		return writeMetadataChunkSize;
	}

	/**
	 * Matches names ending in "__" plus letters or digits. "Other_Thing__c" matches; "Some_Thing"
	 * does not.
	 */
	private static Pattern privateNamePattern = Pattern.compile(".*__[a-zA-Z0-9]+$");

	protected boolean isPrivateName(String name) {
		return privateNamePattern.matcher(name).matches();
	}

	/**
	 * Make a fully qualified name. Most metadata types use the "id.name" standard and need that substitution.
	 * For example, if the namespace prefix is "abc" and the name is "Some_Thing.Other_Thing__c", the resulting fully qualified
	 * name would be "Some_Thing.abc__Other_Thing__c"
	 *
	 * @param properties the properties returned by the administrative API.
	 * @return the fully qualified name including the namespace prefix.
	 */
	protected String makeFullName(FileProperties properties) {
		// Types that call setHasNamespacePrefix(false) always get the API's full name unchanged.
		if(hasNamespacePrefix && StringUtils.isNotBlank(properties.getNamespacePrefix())) {
			String fullName = "";
			String[] components = properties.getFullName().split("\\.");
			java.util.List<String> comps = new ArrayList<String>();
			String prefix = properties.getNamespacePrefix() + "__";
			for(String comp : components) {
            	// Only suffixed components get the prefix. With prefix "abc", "Acct.Field__c"
            	// becomes "Acct.abc__Field__c".
            	if (isPrivateName(comp)) {
                	comp = prefix + comp;
                }
            	comps.add(comp);
			}
			fullName = StringUtils.join(comps, ".");
			return fullName;
		}
		return properties.getFullName();
	}

	/**
	 * Get the names for all records in this tool's metadata type
	 *
	 * @param allIncludingManaged set to true if you want to list all types including those from managed packages
	 * @return an in-sensitive case sorted List
	 */
	@Override
	public List<String> listNames(boolean allIncludingManaged) {
		java.util.List<FileProperties> files = new MetadataReader(this.getMetaDataConnection()).listFileProperties(this.getMetadataType());
		// The case-insensitive set both sorts the names and drops names that differ only in case.
		java.util.Set<String> names = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		if(null != files) {
			for(FileProperties file : files) {
				// A null manageable state counts as unmanaged, so such records are listed even
				// when managed ones are excluded.
				String manageableState = null == file.getManageableState()
						? "unmanaged"
						: file.getManageableState().name();
				if(allIncludingManaged || "unmanaged".equalsIgnoreCase(manageableState)) {
			        String name = makeFullName(file);
			        names.add(name);
				}
			}
		}
		return new ArrayList<String>(names);
	}

	/**
	 * Get the names for all records in this tool's metadata type
	 *
	 * @return an in-sensitive case sorted List
	 */
	@Override
	public List<String> listNames() {
		return listNames(false);
	}

	/**
	 * Get metadata records.
	 *
	 * @param names of the metadata records to download
	 * @return a list of metadata records of the specified types
	 */
	@Override
	public List<T> findRecords(Collection<String> names) {
		java.util.List<T> retVal = new ArrayList<T>();
		// see if we have the records cached
		Map<String, T> cachedRecords = findCachedRecords(names);
		// The cached map ignores case. Cached records are added first, so results do not follow
		// the order of names.
		Set<String> uncachedRecords = new HashSet<String>();
		for(String name : names) {
			if(cachedRecords.containsKey(name)) {
				retVal.add(cachedRecords.get(name));
			} else {
				uncachedRecords.add(name);
			}
		}
		// When every name is cached, no API call is made.
		if(uncachedRecords.size() > 0) {
			java.util.List<T> metadata = new MetadataReader(getMetaDataConnection()).readMetadata(this.getMetadataType(), uncachedRecords, this.getReadMetadataChunkSize());
			retVal.addAll(metadata);
			// cache the records
			sessionCache.addRecords(this.getMetadataType(), (Collection)metadata);
		}
		return retVal;
	}

	/**
	 * Get one metadata record.
	 *
	 * @param recordName the name of the metadata record to download
	 * @return the first matching metadata record, or null if none was found
	 */
	@Override
	public T findRecord(String recordName) {
		java.util.List<T> records = findRecords(Arrays.asList(recordName));
		// Returns null when nothing matched.
		return null != records && records.size() > 0 ? records.get(0) : null;
	}

	protected void setHasNamespacePrefix(boolean hasNamespacePrefix) {
		this.hasNamespacePrefix = hasNamespacePrefix;
	}

	/**
	 * deploy the records.
	 *
	 * @param metadata a List&lt;T extends Metadata&gt; to upload.
	 */
	@Override
	public void deploy(List<T> metadata) {
		try {
			// Entries are dropped before sending, so later reads refetch from the server even if
			// the update fails.
			clearCache(metadata);
			StringBuffer errors = new StringBuffer();
			// Each chunk is one updateMetadata call. For example, 25 records with chunk size 10
			// give chunks of 10, 10 and 5. A size of 0 or less makes partition throw.
			List<List<T>> chunks = ListUtils.partition(new ArrayList<T>(metadata), this.getWriteMetadataChunkSize());
			for(List<T> chunk : chunks) {
				SaveResult[] saveResults = this.getMetaDataConnection().updateMetadata((T[])chunk.toArray(new Metadata[0]));
				for (SaveResult result : saveResults) {
					if (!result.getSuccess()) {
						// Only the first error of each failed result is kept. All chunks are sent
						// before failing, so earlier successful chunks stay applied.
						errors.append((errors.length() > 0 ? "\n" : "") + result.getErrors()[0].getMessage());
					}
				}
			}
			if(errors.length() > 0) {
				throw new Exception("[Salesforce API] Failed to Update " + this.getMetadataType() + ": " + errors.toString());
			}
		} catch (Throwable th) {
			// The throwable is rethrown unwrapped, so the checked Exception from above leaves
			// deploy undeclared.
			throw sneakyThrow(th);
		}
	}

	/**
	 * deploy one metadata object as a single item deployment.
	 *
	 * @param metadata the metadata object to upload.
	 */
	@Override
	public void deploy(T metadata) {
		this.deploy(Arrays.asList(metadata));
	}

	@Override
	public boolean isDeploySupported() {
		return true;
	}

	@Override
	public void enableMetadata(Collection<String> names) throws Exception {
		throw new Exception("Enable function is not Supported by " + getMetadataType());
	}

	@Override
	public void disableMetadata(Collection<String> names) throws Exception {
		throw new Exception("Disable function is not Supported by " + getMetadataType());
	}

	/*
	 * Rethrows the given throwable unchanged, including checked exceptions, without declaring them.
	 */
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		// The cast to E is erased at runtime, so any Throwable passes through. The return type
		// lets callers write "throw sneakyThrow(th)".
		throw (E) thrown;
	}

}
