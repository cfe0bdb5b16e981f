package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.AsyncResult;
import com.sforce.soap.metadata.FileProperties;
import com.sforce.soap.metadata.ListMetadataQuery;
import com.sforce.soap.metadata.Metadata;
import com.sforce.soap.metadata.MetadataConnection;
import com.sforce.soap.metadata.PackageTypeMembers;
import com.sforce.soap.metadata.RetrieveRequest;
import com.sforce.soap.metadata.RetrieveResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lists, reads and retrieves metadata of one type through a metadata connection. Concurrency,
 * chunking, polling, timeout and retries follow the type's rule in MetadataRuleRegistry.
 */
public class MetadataReader {
	private static final Log log = LogFactory.getLog(MetadataReader.class);
	private final MetadataConnection connection;
	private final double apiVersion;

	public MetadataReader(MetadataConnection connection) {
		this.connection = connection;
		this.apiVersion = MetadataConnectionFactory.parseApiVersion(connection.getConfig().getServiceEndpoint());
	}

	/**
	 * List the properties of every record of a type.
	 * @param type the metadata type
	 * @return the file properties the API returns
	 */
	@SneakyThrows
	public List<FileProperties> listFileProperties(String type) {
		ListMetadataQuery query = new ListMetadataQuery();
		query.setType(type);
		return Arrays.asList(connection.listMetadata(new ListMetadataQuery[] { query }, apiVersion));
	}

	/**
	 * Read the records of a type in chunks, several chunks at once.
	 * @param type the metadata type
	 * @param names the full names of the records
	 * @param chunkSize the most names asked for in one call; the type's rule may ask for fewer
	 * @return the records that exist
	 */
	@SneakyThrows
	public <T extends Metadata> List<T> readMetadata(String type, Collection<String> names, int chunkSize) {
		ReadMetadataParameters rule = MetadataRuleRegistry.getInstance().resolveRule(type);
		int size = Math.max(1, Math.min(chunkSize, rule.getChunkSize()));
		ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, rule.getConcurrentRequests()));
		try {
			List<Future<List<Metadata>>> futures = new ArrayList<Future<List<Metadata>>>();
			for (List<String> chunk : ListUtils.partition(new ArrayList<String>(names), size)) {
				futures.add(executor.submit(() -> readChunk(type, chunk, rule, rule.getMaxRetryAttempts())));
			}
			List<T> records = new ArrayList<T>();
			for (Future<List<Metadata>> future : futures) {
				for (Metadata record : future.get()) {
					// Names that do not exist come back as records without a full name.
					if (null != record && null != record.getFullName()) {
						records.add((T) record);
					}
				}
			}
			return records;
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Read one chunk. A failed call is retried after the rule's delay, split in halves of no less
	 * than the rule's minimum chunk size, until the retry attempts are spent.
	 */
	private List<Metadata> readChunk(String type, List<String> names, ReadMetadataParameters rule, int attemptsLeft) throws Exception {
		try {
			return Arrays.asList(connection.readMetadata(type, names.toArray(new String[0])).getRecords());
		} catch (Exception ex) {
			if (attemptsLeft <= 0) {
				throw ex;
			}
			log.warn("Retrying a failed read of " + names.size() + " " + type + " records", ex);
			Thread.sleep(rule.getRetryAttemptDelayMs());
			List<Metadata> records = new ArrayList<Metadata>();
			int size = Math.max(Math.max(1, rule.getMinChunkSize()), names.size() / 2);
			for (List<String> part : ListUtils.partition(names, size)) {
				records.addAll(readChunk(type, part, rule, attemptsLeft - 1));
			}
			return records;
		}
	}

	/**
	 * Retrieve records of a type as a zip package whose files sit at its root, e.g.
	 * "triggers/Name.trigger".
	 * @param type the metadata type
	 * @param names the full names of the records
	 * @return the finished retrieve result, zip included
	 */
	@SneakyThrows
	public RetrieveResult retrieve(String type, List<String> names) {
		ReadMetadataParameters rule = MetadataRuleRegistry.getInstance().resolveRule(type);
		PackageTypeMembers members = new PackageTypeMembers();
		members.setName(type);
		members.setMembers(names.toArray(new String[0]));
		com.sforce.soap.metadata.Package manifest = new com.sforce.soap.metadata.Package();
		manifest.setTypes(new PackageTypeMembers[] { members });
		manifest.setVersion(String.valueOf(apiVersion));
		RetrieveRequest request = new RetrieveRequest();
		request.setApiVersion(apiVersion);
		request.setSinglePackage(true);
		request.setUnpackaged(manifest);
		AsyncResult async = connection.retrieve(request);
		long deadline = System.currentTimeMillis() + rule.getTimeoutSeconds() * 1000L;
		while (true) {
			RetrieveResult result = connection.checkRetrieveStatus(async.getId(), true);
			if (result.isDone()) {
				return result;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new MetadataException("Retrieve of " + type + " did not finish within " + rule.getTimeoutSeconds() + " seconds");
			}
			Thread.sleep(rule.getPollingMs());
		}
	}
}
