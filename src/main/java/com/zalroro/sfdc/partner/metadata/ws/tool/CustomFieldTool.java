/*
 * Finds and changes custom field metadata: picklist values, restricted picklists, required flags
 * and lookup filters. The find methods filter tables and fields in two passes. They first use
 * describe results, through findEditableSObject and isWriteableStandardCustomField, to choose
 * candidate names cheaply. Then they read the CustomField or CustomObject metadata of only those
 * candidates and check the setting itself. The update methods take object-qualified names, or a
 * table plus short names that makeQualifiedFieldNames qualifies. They map Task and Event names to
 * Activity through findRuntimeFieldNames, read the records, change one setting and deploy whatever
 * changed. Picklist edits all end in replacePicklist, which rebuilds the value list and deploys
 * the field.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.zalroro.util.LookupTargetCatalog;
import com.zalroro.util.LookupTargetEntry;
import com.sforce.soap.metadata.CustomField;
import com.sforce.soap.metadata.CustomObject;
import com.sforce.soap.metadata.CustomValue;
import com.sforce.soap.metadata.ValueSet;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CustomFieldTool extends AbstractMetadataTool<CustomField>
{
	/**
	 * Whole-name, case-insensitive match for two underscore-free segments, each separated by a
	 * double underscore, then "__c" or "__ka". "acme__Invoice__c" matches, while "Invoice__c" does
	 * not, because it has only one segment before the suffix.
	 */
	private static final Pattern MANAGED_PACKAGE_TABLE_PATTERN = Pattern.compile("^(?:(?!__)[0-9a-z_])+__(?:(?!__)[0-9a-z_])+__(c|ka)", Pattern.CASE_INSENSITIVE);
	/**
	 * Same shape as the table pattern, but only the "__c" suffix, so "acme__Total__c" matches and
	 * "Total__c" does not.
	 */
	private static final Pattern MANAGED_PACKAGE_COLUMN_PATTERN = Pattern.compile("^(?:(?!__)[0-9a-z_])+__(?:(?!__)[0-9a-z_])+__(c)", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches any name ending in "__pc", ignoring case.
	 */
	private static final Pattern PERSON_ACCOUNT_COLUMN_PATTERN = Pattern.compile(".*__(pc)", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches any name ending in "Share", ignoring case, such as "AccountShare".
	 */
	private static final Pattern SHARE_TABLE_PATTERN = Pattern.compile(".*Share", Pattern.CASE_INSENSITIVE);
		
	public CustomFieldTool(PartnerSession session)
	{
		super(session, CustomField.class.getSimpleName());
	}
	
	/**
	 * True only for custom fields that are both createable and updateable and whose names match
	 * neither the managed column pattern nor the "__pc" pattern.
	 */
	public boolean isWriteableStandardCustomField(Field fieldDescriptor)
	{
		if(!fieldDescriptor.isCreateable() || !fieldDescriptor.isUpdateable() || !fieldDescriptor.isCustom())
		{
			return false;
		}
	
		if(MANAGED_PACKAGE_COLUMN_PATTERN.matcher(fieldDescriptor.getName()).matches())
		{
			return false;
		}
		
		if(PERSON_ACCOUNT_COLUMN_PATTERN.matcher(fieldDescriptor.getName()).matches())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when the table name ends in "Share" or matches the managed table pattern; find methods
	 * skip such tables before describing them.
	 */
	public boolean isIgnoredTable(String tableName)
	{
		
		for(Pattern pattern : new Pattern[] 
		{
			SHARE_TABLE_PATTERN,
			MANAGED_PACKAGE_TABLE_PATTERN,
		})
		{
			if(pattern.matcher(tableName).matches())
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void clearCache()
	{
		super.clearCache();
		// Also calls clearCache on a new CustomObjectTool for this session, since object records
		// carry their field definitions, as findRequiredFields reads them.
		new CustomObjectTool(getSession()).clearCache();
	}
	
	/**
	 * Only the prefix is replaced and the dot is kept, so "Task.Priority__c" and
	 * "Event.Priority__c" both become "Activity.Priority__c"; other names pass through unchanged.
	 */
	private List<String> findRuntimeFieldNames(Collection<String> fieldNames)
	{
		List<String> fieldPseudoNames = new ArrayList<String>();
		for(String fieldName : fieldNames)
		{
			String derivedTableName = fieldName;
			if(fieldName.startsWith("Task."))
			{
				derivedTableName = "Activity"+fieldName.substring(4);
			}
			else if(fieldName.startsWith("Event."))
			{
				derivedTableName = "Activity"+fieldName.substring(5);
			}
			fieldPseudoNames.add(derivedTableName);
		}
		
		return fieldPseudoNames;
	}
	
	/**
	 * Returns null for ignored tables, tables the session does not know, tables it cannot
	 * describe, and tables that are not both createable and updateable. When includeManaged is
	 * false, it also returns null for custom objects whose describe name matches the managed table
	 * pattern.
	 */
	private DescribeSObjectResult findEditableSObject(String tableName, boolean includeManaged)
	{
		if(isIgnoredTable(tableName))
		{
			return null;
		}
		
		if(!getSession().hasSObject(tableName))
		{
			return null;
		}
		
		DescribeSObjectResult sObjectDescribe = getSession().describeSObject(tableName);
		if(null == sObjectDescribe)
		{
			return null;
		}
		
		if(!sObjectDescribe.isCreateable() || !sObjectDescribe.isUpdateable())
		{
			return null;
		}
		
		if(sObjectDescribe.isCustom() && !includeManaged)
		{
			if(MANAGED_PACKAGE_TABLE_PATTERN.matcher(sObjectDescribe.getName()).matches())
			{
				return null;
			}
		}
		
		return sObjectDescribe;
	}
	
	/** 
	 * Replaces the picklist for a specific local custom field
	 * @param customField			Custom field to modify
	 * @param pickValueLabels		New list of picklist labels
	 */
	public void replacePicklist(CustomField customField, List<String> pickValueLabels)
	{
		// Existing values keyed by full name, ignoring case, so a label that matches an existing
		// value reuses that CustomValue with all its other settings. The field must already have a
		// value set definition.
		Map<String, CustomValue> nameToPickValue = new TreeMap<String, CustomValue>(String.CASE_INSENSITIVE_ORDER);
		Set<String> allPickValueLabelNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		
		for(CustomValue pickValue : customField.getValueSet().getValueSetDefinition().getValue())
		{
			nameToPickValue.put(pickValue.getFullName(), pickValue);
		}
		
		List<CustomValue> newPickValues = new ArrayList<CustomValue>();
		for(String pickValueLabel : pickValueLabels)
		{
			// Duplicate labels, compared ignoring case, keep only their first occurrence, and the
			// new list follows the order of pickValueLabels. For ["Red","red","Blue"], with Red
			// existing, the result is the existing Red and then a new Blue.
			if(allPickValueLabelNames.contains(pickValueLabel))
			{
				continue;
			}
			else if(nameToPickValue.containsKey(pickValueLabel))
			{
				newPickValues.add(nameToPickValue.get(pickValueLabel));
			}
			else
			{
				// A new value gets only its full name; every other property is left unset.
				CustomValue customValue = new CustomValue();
				customValue.setFullName(pickValueLabel);
				newPickValues.add(customValue);
			}
			allPickValueLabelNames.add(pickValueLabel);
		}
		customField.getValueSet().getValueSetDefinition().setValue(newPickValues.toArray(new CustomValue[0]));
		
		deploy(customField);
	}
	
	/**
	 * Adds one or more pick values to a picklist field.
	 * @param customField	Custom pick list field to alter
	 * @param pickValueNames	New pick value to add to field's picklist
	 */
	
	public void addPicklistValues(CustomField customField, List<String> pickValueNames)
	{
		List<String> mergedPickValueNames = new ArrayList<String>();

		for(CustomValue customPickValue : customField.getValueSet().getValueSetDefinition().getValue())
		{
			mergedPickValueNames.add(customPickValue.getFullName());
		}

		// Existing names come first and new ones are appended, so a name that is already present
		// is dropped as a duplicate in replacePicklist and keeps its place.
		mergedPickValueNames.addAll(pickValueNames);
		replacePicklist(customField, mergedPickValueNames);
	}

	public void removePicklistValues(CustomField customField, List<String> pickValueNames)
	{
		List<String> mergedPickValueNames = new ArrayList<String>();
		
		Set<String> unwantedPickValues = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		unwantedPickValues.addAll(pickValueNames);
		
		ValueSet valueSet = customField.getValueSet();
		// A field with no value set is left alone and nothing is deployed.
		if(null != valueSet)
		{
			for(CustomValue customPickValue : valueSet.getValueSetDefinition().getValue())
			{
				// Names are matched ignoring case, because unwantedPickValues is a
				// case-insensitive set.
				if(!unwantedPickValues.contains(customPickValue.getFullName()))
				{
					mergedPickValueNames.add(customPickValue.getFullName());
				}
			}

			replacePicklist(customField, mergedPickValueNames);
		}
	}
	
	public List<String> findLocalRestrictedPicklistFields(String tableName)
	{
		return findLocalRestrictedPicklistFields(Arrays.asList(tableName));
	}
	
	/**
	 * Finds restricted picklist fields that do not use a named value set. 
	 * @param tableNames	Tables to search
	 * @return	List of object-qualified field names
	 */
	public List<String> findLocalRestrictedPicklistFields(Collection<String> tableNames)
	{
		List<String> resultList = new ArrayList<String>();
		List<String> candidateFieldNames = new ArrayList<String>();
		for(String tableName : tableNames)
		{
			// Managed tables are excluded, since includeManaged is false.
			DescribeSObjectResult sObjectDescribe = findEditableSObject(tableName, false);
				
			if(null == sObjectDescribe)
			{
				continue;
			}
			
			for(Field fieldDescriptor : sObjectDescribe.getFields())
			{
				if(fieldDescriptor.isRestrictedPicklist() && isWriteableStandardCustomField(fieldDescriptor))
				{
					candidateFieldNames.add(sObjectDescribe.getName()+"."+fieldDescriptor.getName());
				}
				
			}
		}
		
		List<CustomField> customFields = findRecords(candidateFieldNames);
		for(CustomField customField : customFields)
		{
			if(null == customField)
			{
				continue;
			}
			else if(null != customField.getValueSet() && !StringUtils.isBlank(customField.getValueSet().getValueSetName()))
			{
				continue;
			}
			resultList.add(customField.getFullName());
		}
		
	
		return resultList;
	}
	
	public List<String> findLookupFilters(Collection<String> tableNames)
	{
		List<String> resultList = new ArrayList<String>();
		LookupTargetCatalog targetCatalog = LookupTargetCatalog.getInstance();
		LookupTargetEntry updatableLookupTargets = targetCatalog.getEntry(targetCatalog.lookup("Lookup Filter Targets") );
		
		List<String> candidateFieldNames = new ArrayList<String>();
		for(String tableName : tableNames)
		{
			DescribeSObjectResult sObjectDescribe = findEditableSObject(tableName, false);
			
			
			if(null == sObjectDescribe)
			{
				continue;
			}
			
			for(Field fieldDescriptor : sObjectDescribe.getFields())
			{
				// Only lookup fields that are createable and updateable, and that are not managed
				// or "__pc" columns, are considered.
				if(FieldType.reference == fieldDescriptor.getType() && fieldDescriptor.isCreateable() && fieldDescriptor.isUpdateable())
				{
					if(MANAGED_PACKAGE_COLUMN_PATTERN.matcher(fieldDescriptor.getName()).matches())
					{
						continue;
					}
					
					if(PERSON_ACCOUNT_COLUMN_PATTERN.matcher(fieldDescriptor.getName()).matches())
					{
						continue;
					}
					
					String[] referenceTos = fieldDescriptor.getReferenceTo();
					// Fields that can point at several objects, or none, are skipped; a single
					// target must be listed in the catalog's "Lookup Filter Targets" entry.
					if(null == referenceTos || 1 != referenceTos.length)
					{
						continue;
					}
					else if(updatableLookupTargets.contains(referenceTos[0]))
					{
						candidateFieldNames.add(sObjectDescribe.getName()+"."+fieldDescriptor.getName());
					}
				}
			}
		}
		
		List<CustomField> customFields = findRecords(candidateFieldNames);
		for(CustomField customField : customFields)
		{
			if(null == customField)
			{
				continue;
			}
			else if(null == customField.getLookupFilter())
			{
				continue;
			}
			else if(!customField.getLookupFilter().isActive())
			{
				continue;
			}
			resultList.add(customField.getFullName());
		}

		return resultList;
	}
	
	public List<String> findLookupFilters(String tableName)
	{
		return findLookupFilters(Arrays.asList(tableName));
	}
	
	public List<String> findRequiredFields(Collection<String> tableNames)
	{
		List<String> resultList = new ArrayList<String>();
		CustomObjectTool customObjectTool = new CustomObjectTool(getSession());
		List<String> candidateObjectNames = new ArrayList<String>();
		
		for(String tableName : tableNames)
		{
			DescribeSObjectResult sObjectDescribe = findEditableSObject(tableName, false);
			
			if(null == sObjectDescribe)
			{
				continue;
			}
			
			// A table counts as a candidate only if it has at least one writeable custom field,
			// which keeps tables with nothing to change out of the object retrieve.
			boolean hasEditableField = false;
			for(Field fieldDescriptor : sObjectDescribe.getFields())
			{
				if(isWriteableStandardCustomField(fieldDescriptor))
				{
					hasEditableField = true;
					break;
				}
			}

			if(hasEditableField)
			{
				candidateObjectNames.add(tableName);
			}
		}
		
		List<CustomObject> customObjectRecords = customObjectTool.findRecords(candidateObjectNames);
		for(CustomObject customObjectRecord : customObjectRecords)
		{
			for(CustomField customField : customObjectRecord.getFields())
			{
				if(!customField.isRequired())
				{
					continue;
				}

				// Each required field is described again, so only writeable custom fields are
				// reported; the result uses the object's full name and the described field name.
				Field fieldDescriptor = getSession().describeField(customObjectRecord.getFullName(), customField.getFullName());
				if(null == fieldDescriptor)
				{
					continue;
				}
				else if(!isWriteableStandardCustomField(fieldDescriptor))
				{
					continue;
				}

				resultList.add(customObjectRecord.getFullName()+"."+fieldDescriptor.getName());
			}
		}
		
		
		return resultList;
	}
	
	public List<String> findRequiredFields(String tableName)
	{
		return findRequiredFields(Arrays.asList(tableName));
	}
	
	private List<String> makeQualifiedFieldNames(String tableName, List<String> possibleUnqualifiedFieldNames)
	{
		// A case-insensitive set removes duplicates and sorts the names. For table "Account" with
		// ["Rating__c", "Contact.X__c"], the result is ["Account.Rating__c", "Contact.X__c"],
		// because names that already contain a dot are kept as given.
		Set<String> mergedFieldNameSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		
		for(String possibleUnqualifiedFiledName : possibleUnqualifiedFieldNames)
		{
			if(possibleUnqualifiedFiledName.indexOf(".") < 0)
			{
				mergedFieldNameSet.add(tableName+"."+possibleUnqualifiedFiledName);
			}
			else
			{
				mergedFieldNameSet.add(possibleUnqualifiedFiledName);
			}
		}
		
		return new ArrayList<String>(mergedFieldNameSet);
	}

	private void updateRestrictedPicklistFields(List<String> qualifiedFieldNames,
			boolean restricted)

	{
		List<String> runtimeFieldNames = findRuntimeFieldNames(qualifiedFieldNames);
		List<CustomField> fieldRecords = findRecords(runtimeFieldNames);

		List<CustomField> updatedFieldRecords = new ArrayList<CustomField>();
		
		// Fields without a value set are not picklists and are left out of the deploy.
		for(CustomField fieldRecord : fieldRecords)
		{
			if(null == fieldRecord)
			{
				continue;
			}
			else if(null == fieldRecord.getValueSet())
			{
				continue;
			}
			fieldRecord.getValueSet().setRestricted(restricted);
			updatedFieldRecords.add(fieldRecord);
		}
		
		if(!updatedFieldRecords.isEmpty())
		{
			deploy(updatedFieldRecords);
		}

	}

	private void updateRequiredFields(List<String> qualifiedFieldNames,
			boolean required)
	{
		List<String> runtimeFieldNames = findRuntimeFieldNames(qualifiedFieldNames);
		List<CustomField> fieldRecords = findRecords(runtimeFieldNames);

		List<CustomField> updatedFieldRecords = new ArrayList<CustomField>();
		
		for(CustomField fieldRecord : fieldRecords)
		{
			// Every record returned is flagged and deployed, whether or not its required flag
			// already had this value.
			fieldRecord.setRequired(required);
			updatedFieldRecords.add(fieldRecord);
		}
		
		if(!updatedFieldRecords.isEmpty())
		{
			deploy(updatedFieldRecords);
		}

	}
	
	private void updateLookupFilters(List<String> qualifiedFieldNames, boolean active)
	{
		List<String> runtimeFieldNames = findRuntimeFieldNames(qualifiedFieldNames);
		List<CustomField> fieldRecords = findRecords(runtimeFieldNames);

		List<CustomField> updatedFieldRecords = new ArrayList<CustomField>();
		
		// Fields with no lookup filter are skipped; the others are deployed even when the filter
		// already had this state.
		for(CustomField fieldRecord : fieldRecords)
		{
			if(null == fieldRecord)
			{
				continue;
			}
			else if(null == fieldRecord.getLookupFilter())
			{
				continue;
			}
			fieldRecord.getLookupFilter().setActive(active);
			updatedFieldRecords.add(fieldRecord);
		}
		
		if(!updatedFieldRecords.isEmpty())
		{
			deploy(updatedFieldRecords);
		}
	}
	
	
	public void restrictPicklistFields(List<String> qualifiedFieldNames)
	{
		updateRestrictedPicklistFields(qualifiedFieldNames, true);
	}
	
	public void unrestrictPicklistFields(List<String> qualifiedFieldNames)
	{
		updateRestrictedPicklistFields(qualifiedFieldNames, false);
	}
	
	/**
	 * Short field names are qualified with tableName before the update, and names that already
	 * contain a dot pass through.
	 */
	public void restrictPicklistFields(String tableName,List<String> fieldNames)

	{
		List<String> qualifiedFieldNames = makeQualifiedFieldNames(tableName,fieldNames);
		restrictPicklistFields(qualifiedFieldNames);
	}

	public void unrestrictPicklistFields(String tableName,List<String> fieldNames)

	{
		List<String> qualifiedFieldNames = makeQualifiedFieldNames(tableName,fieldNames);
		unrestrictPicklistFields(qualifiedFieldNames);
	}
	
	public void restrictRequiredFields(List<String> qualifiedFieldNames)
	{
		updateRequiredFields(qualifiedFieldNames, true);
	}
	
	public void unrestrictRequiredFields(List<String> qualifiedFieldNames)
	{
		updateRequiredFields(qualifiedFieldNames, false);
	}

	/**
	 * Sets the required flag to true on each named field, after qualifying short names with
	 * tableName.
	 */
	public void restrictRequiredFields(String tableName,List<String> fieldNames)
	{
		List<String> qualifiedFieldNames = makeQualifiedFieldNames(tableName,fieldNames);
		restrictRequiredFields(qualifiedFieldNames);
	}

	public void unrestrictRequiredFields(String tableName,List<String> fieldNames)
	{
		List<String> qualifiedFieldNames = makeQualifiedFieldNames(tableName,fieldNames);
		unrestrictRequiredFields(qualifiedFieldNames);
	}
	
	public void enableLookupFilters(List<String> qualifiedFieldNames)
	{
		updateLookupFilters(qualifiedFieldNames, true);
	}
	
	public void disableLookupFilters(List<String> qualifiedFieldNames)
	{
		updateLookupFilters(qualifiedFieldNames, false);
	}

	/**
	 * Activates the lookup filter on each named field, after qualifying short names with
	 * tableName.
	 */
	public void enableLookupFilters(String tableName,List<String> fieldNames)
	{
		List<String> qualifiedFieldNames = makeQualifiedFieldNames(tableName,fieldNames);
		enableLookupFilters(qualifiedFieldNames);
	}

	public void disableLookupFilters(String tableName,List<String> fieldNames)
	{
		List<String> qualifiedFieldNames = makeQualifiedFieldNames(tableName,fieldNames);
		disableLookupFilters(qualifiedFieldNames);
	}
}
