package com.zalroro.util;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One named list of the LookupTargetCatalog: Salesforce object names, matched in any case.
 */
public class LookupTargetEntry {
    private final Set<String> objectNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    LookupTargetEntry(List<String> objectNames) {
        this.objectNames.addAll(objectNames);
    }

    public boolean contains(String objectName) {
        return null != objectName && objectNames.contains(objectName);
    }
}
