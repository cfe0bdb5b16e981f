package com.zalroro.sfdc.partner.metadata.ws;

import com.zalroro.sfdc.partner.PartnerSession;
import com.sforce.soap.metadata.Metadata;
import com.sforce.soap.metadata.MetadataConnection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The base interface for all metadata tool classes.
 *
 * @param <T> the metadata type supported by a tool
 */
public interface IMetadataTool<T extends Metadata> {
	/**
	 * Implementations are built by MetadataToolEntry through a public constructor taking only a
	 * PartnerSession. AbstractMetadataTool supplies every method except the type. This constant is
	 * the Salesforce package manifest file name.
	 */
	public static final String KEY_PACKAGE = "package.xml";
	/**
	 * Standard XML declaration for UTF-8; the escaped quotes are part of the text.
	 */
	public static final String ZIP_PREAMBLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * The default chunk size for reading metadata
	 */
	public static final int DEFAULT_READ_METADATA_CHUNK_SIZE = 10;
	/**
	 * The default chunk size for writing metadata
	 */
	public static final int DEFAULT_WRITE_METADATA_CHUNK_SIZE = 10;

	/**
	 * Name of the metadata type the tool supports
	 * @return the metadata type supported by this tool
	 */
	public String getMetadataType();

	/**
	 * List the names of the metadata types
	 * @param allIncludingManaged set to true if you want to list all types including those from managed packages
	 * @return a List&lt;String&gt; of fully qualified names. The names are sorted in-sensitive case
	 */
	public List<String> listNames(boolean allIncludingManaged);

	/**
	 * List the names of the metadata types
	 * @return a List&lt;String&gt; of fully qualified names. The names are sorted in-sensitive case
	 */
	public List<String> listNames();

	/**
	 * Find the metadata matching the specified names.
	 * @param names the fully qualified name of metadata records to find
	 * @return the metadata matching the names. Only returns records that exist.
	 */
	public List<T> findRecords(Collection<String> names);

	/**
	 * Find the metadata matching a single record name
	 * @param recordName the fully qualified name of a record to find
	 * @return the matching record
	 */
	public T findRecord(String recordName);

	/**
	 * Get the metadata connection used by the tool
	 * @return a MetadataConnection
	 */
	public MetadataConnection getMetaDataConnection();

	/**
	 * Get the partner session associated with this tool.
	 * @return the session object
	 */
	public PartnerSession getSession();

	/**
	 * Get the version of Salesforce API this session is using
	 * @return the API version
	 */
	public Double getAPIVersion();

	 /**
	 * Set the number of metadata records to retrieve each chunk.
	 *
	 * @param chunkSize the number of records to retrieve each chunk.
	 */
	public void setReadMetadataChunkSize(int chunkSize);

	/**
	 * Get the number of metadata records to retrieve each chunk.
	 *
	 * @return the number of records to retrieve each chunk.
	 */
	public int getReadMetadataChunkSize();

	/**
	 * Set the number of metadata records to write each chunk.
	 * @param chunkSize the number of records to deploy in each chunk.
	 */
	public void setWriteMetadataChunkSize(int chunkSize);

	/**
	 * Get the number of metadata records to write each chunk.
	 *
	 * @return the number of records to write each chunk.
	 */
	public int getWriteMetadataChunkSize();

	/**
	 * deploy the records.
	 *
	 * @param metadata a List&lt;T extends Metadata&gt; to upload.
	 */
	public void deploy(List<T> metadata);

	/**
	 * deploy one metadata object as a single item deployment.
	 *
	 * @param metadata the metadata object to deploy assumed to contain everything.
	 */
	public void deploy(T metadata);

	/**
	 * Check to see if this tool can deploy metadata.
	 *
	 * @return true if deploy is supported by this tool
	 */
	public boolean isDeploySupported();

	/**
	 * cache one or more records so it doesn't have to load them again. You can flush the full set of records with a call to {@link #clearCache()}
	 * or flush specific records with a call to {@link #clearCache(Collection)}
	 * @param records the list of metadata records to cache
	 */
	public void cacheRecords(Collection<T> records);

	/**
	 * Look for the list of records in the session cache.
	 * @param names the names of the records to find
	 * @return a map of the cached records (if any)
	 */
	public Map<String, T> findCachedRecords(Collection<String> names);

	/**
	 * clear all cached records for this metadata type
	 */
	public void clearCache();

	/**
	 * clear the specified records from the cache for this metadata type
	 */
	public void clearCache(Collection<T> records);

    /**
     * enable the metadata
     * @throws Exception if an error occurs
     */
     void enableMetadata(Collection<String> names) throws Exception;

    /**
     * Disable the metadata
     * @throws Exception if an error occurs
     */
    void disableMetadata(Collection<String> names) throws Exception;

}
