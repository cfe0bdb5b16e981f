package com.renrazo.salesforce.util.dependency;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;

/**
 * The record ids found for each object, without duplicates. Safe for use by several threads.
 */
public class DependencyGraph {
	private Map<String, Set<String>> ids = new LinkedHashMap<String, Set<String>>();

	public synchronized void add(String objectName, List<String> ids) {
		this.ids.computeIfAbsent(objectName, k -> new LinkedHashSet<String>()).addAll(ids);
	}

	/**
	 * Object names in the order first added; includeEmpty also gives those where none were found.
	 */
	public synchronized List<String> getObjectNames(boolean includeEmpty) {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> entry : ids.entrySet()) {
			if (includeEmpty || !entry.getValue().isEmpty()) {
				names.add(entry.getKey());
			}
		}
		return names;
	}

	public synchronized List<List<String>> batches(String objectName, int size) {
		return ListUtils.partition(new ArrayList<String>(ids.getOrDefault(objectName, new LinkedHashSet<String>())), size);
	}
}
