/*
 * Collects record ids per object and cuts each object's ids into batches. A LinkedHashMap keeps
 * getObjectNames in the order objects were first begun or added.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;

/**
 * The record ids an archive filter hands to its batch handler, by object in the order begun.
 */
public class ArchiveBatch implements FieldFilter {
	private Map<String, List<String>> ids = new LinkedHashMap<String, List<String>>();

	@Override
	public void begin(String objectName) {
		// A repeated begin keeps the ids already collected instead of resetting them.
		ids.putIfAbsent(objectName, new ArrayList<String>());
	}

	@Override
	public void add(String objectName, List<String> ids) {
		begin(objectName);
		// Duplicate ids are kept, not removed.
		this.ids.get(objectName).addAll(ids);
	}

	@Override
	public Collection<String> getObjectNames() {
		return ids.keySet();
	}

	@Override
	public List<List<String>> batches(String objectName, int size) {
		// For example, 2500 ids with size 1000 give batches of 1000, 1000 and 500. An unknown
		// object gives an empty list.
		return ListUtils.partition(ids.getOrDefault(objectName, new ArrayList<String>()), size);
	}
}
