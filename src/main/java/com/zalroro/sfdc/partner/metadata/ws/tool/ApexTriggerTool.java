/*
 * Reads, writes and toggles Apex triggers through the metadata API, with name lookups done by SOQL
 * queries against the ApexTrigger table. Reads go through findRecords, which serves cached records
 * first and retrieves the rest in chunks through findRecordsInternal, parsing each trigger's
 * source and meta XML out of the retrieved files. Writes go through deploy, which builds an
 * in-memory zip of a package manifest plus a meta file and a source file per trigger, and clears
 * those records from the cache first. updateTriggerStatus ties the two together: it limits the
 * request to local triggers, reads them, flips the status where it differs and deploys only those.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.rest.RestQueryRunner;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.zalroro.sfdc.partner.metadata.ws.MetadataReader;
import com.zalroro.sfdc.partner.metadata.ws.RetrieveParser;
import com.zalroro.sfdc.partner.metadata.ws.ZipDeployer;
import com.zalroro.sfdc.partner.record.OrganizationRecord;
import com.sforce.soap.metadata.ApexCodeUnitStatus;
import com.sforce.soap.metadata.ApexTrigger;
import com.sforce.soap.metadata.DeployResult;
import com.sforce.soap.metadata.RetrieveResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

public class ApexTriggerTool extends AbstractMetadataTool<ApexTrigger>
{
	/**
	 * Folder that trigger files sit under, both in retrieved archives and in the deployed zip.
	 */
	private static String TRIGGER_PREFIX = "triggers/"; 
	
	public ApexTriggerTool(PartnerSession session)
	{
		// Trigger names are used without a namespace prefix, and each retrieve asks for at most 50
		// names.
		super(session, ApexTrigger.class.getSimpleName());
		
		setHasNamespacePrefix(false);
		setReadMetadataChunkSize(50);
	}

	/**
	 * Retrieves one chunk of triggers and turns each into an ApexTrigger. A failed retrieve gives
	 * an empty list rather than an exception, and a requested name with no meta file in the result
	 * is simply left out.
	 */
	private List<ApexTrigger> findRecordsInternal(List<String> triggerNames)
	{
		MetadataReader reader = new MetadataReader(getMetaDataConnection());
		RetrieveParser parser = new RetrieveParser();
		
		RetrieveResult retrieveResult = reader.retrieve(getMetadataType(), triggerNames);
		if(!retrieveResult.getSuccess())
		{
			return new ArrayList<ApexTrigger>();
		}
			
		// Maps each file path in the retrieved archive to its text content.
		Map<String, String> fileTree = parser.extractFiles(retrieveResult);

		// Keyed case-insensitively, so names differing only in case keep one record, and the
		// returned list is sorted by name.
		Map<String, ApexTrigger> triggerRecordMap = new TreeMap<String, ApexTrigger>(String.CASE_INSENSITIVE_ORDER);
		for(String triggerName : triggerNames)
		{
			// For a trigger named "OrderTrigger" this is "triggers/OrderTrigger.trigger-meta.xml",
			// and the source file is "triggers/OrderTrigger.trigger".
			String triggerMetaFilename = TRIGGER_PREFIX+triggerName+".trigger-meta.xml";
			String triggerMetaFileContent  = fileTree.get(triggerMetaFilename);
			if(null == triggerMetaFileContent)
			{
				continue;
			}
			
			String triggerFilename = TRIGGER_PREFIX+triggerName+".trigger";
			
			Document metaDoc  = parser.parseXml(triggerMetaFileContent);
			String source = fileTree.get(triggerFilename);
			// Only the first apiVersion and status elements of the meta XML are read.
			String apiVersion = metaDoc.getElementsByTagName("apiVersion").item(0).getTextContent();
			String status = metaDoc.getElementsByTagName("status").item(0).getTextContent();
			
			ApexTrigger triggerRecord = new ApexTrigger();
			triggerRecord.setContent(source.getBytes(StandardCharsets.UTF_8));
			triggerRecord.setApiVersion(Double.parseDouble(apiVersion));
			triggerRecord.setFullName(triggerName);
			// valueOf needs the status text to match an enum constant name exactly, such as
			// "Active" or "Inactive".
			triggerRecord.setStatus(ApexCodeUnitStatus.valueOf(status));
			triggerRecordMap.put(triggerName, triggerRecord);
		}
		
		return new ArrayList<ApexTrigger>(triggerRecordMap.values());
	}
	
	@Override
	public List<ApexTrigger> findRecords(Collection<String> triggerNames)
	{
		List<ApexTrigger> triggerRecords = new ArrayList<ApexTrigger>();
		// Null or empty input returns an empty list without touching the cache or the server.
		if (null == triggerNames || 0 == triggerNames.size())
		{
			return triggerRecords;
		}
		
		Map<String, ApexTrigger> cachedRecordMap = findCachedRecords(triggerNames);
		// Uncached names are collected in a set, so a name repeated in the input is retrieved only
		// once.
		Set<String> triggerNameSet = new HashSet<String>();

		for(String triggerName : triggerNames)
		{
			if(cachedRecordMap.containsKey(triggerName))
			{
				triggerRecords.add(cachedRecordMap.get(triggerName));
			}
			else
			{
				triggerNameSet.add(triggerName);
			}
		}
		
		if(triggerNameSet.size() > 0)
		{
			List<String> listNames = new ArrayList<String>(triggerNameSet);
			// With the chunk size of 50 set in the constructor, 120 uncached names become chunks
			// of 50, 50 and 20, that is, three retrieves.
			List<List<String>> objectChunks = ListUtils.partition(listNames, getReadMetadataChunkSize());

			for(List<String> objectChunk : objectChunks)
			{

					List<ApexTrigger> chunkCustomObjects = findRecordsInternal(objectChunk);
					if(null != chunkCustomObjects)
					{
						// Retrieved records follow the cached ones, so the result is not in input
						// order, and names that were not found are absent.
						triggerRecords.addAll(chunkCustomObjects);
						cacheRecords(chunkCustomObjects);
					}
				
			}
		}
				
			
		return triggerRecords;	
	}

	@Override
	public boolean isDeploySupported()
	{
		return true;
	}
	
	@Override
	@SneakyThrows
	public void deploy(List<ApexTrigger> triggerRecords)
	{
		// Drops these triggers from the cache before deploying, so the next findRecords retrieves
		// them again instead of returning stale records.
		clearCache(triggerRecords);
		
		ZipDeployer deployer = new ZipDeployer(getMetaDataConnection());
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ZipOutputStream outputStream = new ZipOutputStream(byteStream, StandardCharsets.UTF_8);

		List<String> packageTriggerNames = new ArrayList<String>();
		for(ApexTrigger triggerRecord : triggerRecords)
		{
			packageTriggerNames.add(triggerRecord.getFullName());
		}
		
		// The manifest lists every trigger in the batch and is written before any trigger file.
		deployer.writePackageManifest(outputStream, getMetadataType(), packageTriggerNames);
		
		for(ApexTrigger triggerRecord : triggerRecords)
		{
			String triggerName = triggerRecord.getFullName();
			String triggerMetaFilename = TRIGGER_PREFIX+triggerName+".trigger-meta.xml";
		
			// The meta file carries only the status and the API version, which Double.toString
			// writes as "52.0" for 52.
			deployer.writeMetadataFile(outputStream, triggerMetaFilename, 
					"ApexTrigger",
					"status", triggerRecord.getStatus().name(),
					"apiVersion", Double.toString(triggerRecord.getApiVersion()));

			String triggerFilename = TRIGGER_PREFIX+triggerName+".trigger";
			deployer.writeEntry(outputStream, triggerFilename,triggerRecord.getContent());
		}
		
		
		// Closing the zip stream writes its central directory; taking the bytes before this would
		// give an incomplete archive.
		outputStream.close();
		DeployResult	result = deployer.deploy(byteStream.toByteArray());
		if(!result.isSuccess())
		{
			// SneakyThrows lets this checked exception leave the method without a throws clause,
			// and the message holds the deploy errors.
			throw new Exception(deployer.formatErrors(result));
		}
	}
	
	/**
	 * Names of non-managed triggers, loaded once on first use by updateTriggerStatus and kept for
	 * the life of this tool, so triggers created later are not seen here.
	 */
	private Set<String> allEditableTriggerNames = null;
	
	public void updateTriggerStatus(List<String> triggerNames, ApexCodeUnitStatus status)
	{
		if(null == allEditableTriggerNames)
		{
			allEditableTriggerNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			allEditableTriggerNames.addAll(listNames(false));
		}
		
		// A case-insensitive set is needed so the intersection matches names whatever their case.
		Set<String> triggerNameSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		triggerNameSet.addAll(triggerNames);
		// Only update triggers that are local or in the org's own namespace,
		// skipping those of other managed packages.
		Collection<String> editableTriggerNames = SetUtils.intersection(triggerNameSet, allEditableTriggerNames);
		
		// Requested names that are not in the editable set, such as another package's triggers,
		// never reach findRecords.
		List<ApexTrigger> triggerRecords = findRecords(editableTriggerNames);
		List<ApexTrigger> triggerRecordsToDeploy = new ArrayList<ApexTrigger>();
		for(ApexTrigger triggerRecord : triggerRecords)
		{
			// Triggers already in the wanted status are skipped, so no deploy runs when every
			// trigger already matches.
			if(status != triggerRecord.getStatus())
			{
				triggerRecord.setStatus(status);
				triggerRecordsToDeploy.add(triggerRecord);
			}
		}
		
		if(triggerRecordsToDeploy.size() > 0)
		{
			deploy(triggerRecordsToDeploy);
		}
		
	}
	
	public void disableTriggers(List<String> triggerNames)
	{
		updateTriggerStatus(triggerNames, ApexCodeUnitStatus.Inactive);
	}
	
	public void enableTriggers(List<String> triggerNames)
	{
		updateTriggerStatus(triggerNames, ApexCodeUnitStatus.Active);
	}
	
	@Override
	public void enableMetadata(Collection<String> triggerNames)
	{
		enableTriggers(new ArrayList<String>(triggerNames));
	}

	@Override
	public void disableMetadata(Collection<String> triggerNames)
	{
		disableTriggers(new ArrayList<String>(triggerNames));
	}
	
	public void disableTrigger(String triggerName)
	{
		List<String> triggerNames = new ArrayList<String>();
		triggerNames.add(triggerName);
		disableTriggers(triggerNames);
	}

	public void enableTrigger(String triggerName)
	{
		List<String> triggerNames = new ArrayList<String>();
		triggerNames.add(triggerName);
		enableTriggers(triggerNames);
	}
	
	/**
	 * Runs the SOQL query with the where clause inserted as given, and the collector adds each
	 * returned name to a set. The result is sorted in natural, case-sensitive order and holds no
	 * duplicates.
	 */
	private Set<String> findNamesFromApexTriggerTable(String whereClause)
	{
		TreeSet<String> triggerNameSet = new TreeSet<String>();
		String soql = "SELECT name FROM ApexTrigger WHERE "+whereClause;
		
		RestQueryRunner executor = new RestQueryRunner();
		executor.query(getSession(),soql,new TriggerNameCollector(this, triggerNameSet));
		
		return triggerNameSet;
	}
	
	public Set<String> findActiveNames()
	{
		return findNamesFromApexTriggerTable("status='Active'");
	}

	public Set<String> findInactiveNames()
	{
		return findNamesFromApexTriggerTable("status='Inactive'");
	}
	
	@Override
	public List<String> listNames(boolean includeManaged)
	{
		String namespace = null;
		OrganizationRecord organizationRecord = getSession().getOrganization();
		if (null != organizationRecord)
		{
			namespace = organizationRecord.getNamespacePrefix();
		}


		// "Id <> NULL" matches every row. Otherwise, with an org namespace "acme" the clause is
		// "NamespacePrefix=NULL OR NamespacePrefix = 'acme'".
		String whereClause = includeManaged ? "Id <> NULL" : "NamespacePrefix=NULL"+(null == namespace?"":" OR NamespacePrefix = '"+namespace+"'");
		return new ArrayList<String>(findNamesFromApexTriggerTable(whereClause));
	}

    public List<String> listNames(String tableName, boolean activeOnly, boolean includeManaged)
    {
        // Escape the table name for use inside a quoted SOQL literal
        String escapedTableName = StringUtils.replace(StringUtils.replace(tableName, "\\", "\\\\"), "'", "\\'");
        String whereClause = "TableEnumOrId='"+escapedTableName+"'";
        if(activeOnly)
        {
            whereClause+=" AND status='Active'";
        }

        if(!includeManaged)
        {
            String namespace = null;
            OrganizationRecord organizationRecord = getSession().getOrganization();
            if (null != organizationRecord)
            {
                namespace = organizationRecord.getNamespacePrefix();
            }

            if(null == namespace)
            {
                whereClause += " AND NamespacePrefix=NULL";
            }
            else
            {
                // The parentheses keep the OR inside the clauses already joined by AND, for
                // example "TableEnumOrId='Account' AND status='Active' AND (NamespacePrefix=NULL
                // OR NamespacePrefix='acme')".
                whereClause += " AND (NamespacePrefix=NULL OR NamespacePrefix='"+namespace+"')";
            }

        }
        return new ArrayList<String>(findNamesFromApexTriggerTable(whereClause));
    }
}
