package com.zalroro.sfdc.copyforce.archive;

import java.util.Collection;
import java.util.List;

/**
 * Record ids grouped by object name.
 */
public interface FieldFilter {
	/**
	 * Registers the object, keeping any ids already added for it.
	 */
	void begin(String objectName);

	void add(String objectName, List<String> ids);

	Collection<String> getObjectNames();

	/**
	 * The object's ids in lists of at most size ids; none for an unknown object.
	 */
	List<List<String>> batches(String objectName, int size);
}
