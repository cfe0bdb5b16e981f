package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.Metadata;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class keeps a partner session's cache of metadata records by metadata type.
 *
 */
 class MetadataSessionCache {
	 /**
	  * Both the type map and each per-type map ignore case. Records are keyed by
	  * Metadata.getFullName().
	  */
	 Map<String, Map<String, Metadata>> cache = new TreeMap<String, Map<String, Metadata>>(String.CASE_INSENSITIVE_ORDER);

	 /**
	  * Check to see if we have a map of metadata records for the specified type; if not, add it.
	  * @param type the type to check
	  */
	 final void ensureType(String type) {
		 // An existing map is kept, so records survive when another tool is created on the same
		 // session.
		 if(! cache.containsKey(type)) {
			 cache.put(type, new TreeMap<String, Metadata>(String.CASE_INSENSITIVE_ORDER));
		 }
	 }

	 /**
	  * Clear the metadata cache for the specified type.
	  * @param type the type of metadata to remove from the cache.
	  */
	 final void clearType(String type) {
		 if(cache.containsKey(type)) {
			 // Empties the map but keeps it, so later addRecords calls still store.
			 cache.get(type).clear();
		 }
	 }

	 /**
	  * Remove a list of records from the cache.
	  * @param type the metadata type
	  * @param records the records to remove.
	  */
	 final void removeRecords(String type, Collection<Metadata> records) {
		 Map<String, Metadata> byName = cache.get(type);
		 // Types never passed to ensureType are ignored.
		 if(null == byName) {
			 return;
		 }
		 for(Metadata md : records) {
			 byName.remove(md.getFullName());
		 }
	 }

	 /**
	  * Add a list of records to the cache.
	  * @param type the metadata type
	  * @param records the records to add.
	  */
	 final void addRecords(String type, Collection<Metadata> records) {
		 Map<String, Metadata> byName = cache.get(type);
		 // Records for a type never passed to ensureType are silently not stored.
		 if(null == byName) {
			 return;
		 }
		 for(Metadata md : records) {
			 // A record with the same full name, in any case, replaces the earlier one.
			 byName.put(md.getFullName(), md);
		 }
	 }

	 final Map<String, Metadata> getRecords(String type, Collection<String> names) {
		 Map<String, Metadata> retVal = new TreeMap<String, Metadata>(String.CASE_INSENSITIVE_ORDER);
		 Map<String, Metadata> byName = cache.get(type);
		 if(null == byName) {
			 return retVal;
		 }
		 for(String name : names) {
			 if(byName.containsKey(name)) {
				 // Keyed by the caller's spelling of the name, not the stored one.
				 retVal.put(name,  byName.get(name));
			 }
		 }
		 return retVal;
	 }

}
