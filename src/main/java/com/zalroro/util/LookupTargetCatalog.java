package com.zalroro.util;

import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;

/**
 * Named lists of Salesforce object names, read once from the built in LookupTargetCatalog.xml.
 */
public class LookupTargetCatalog {
    private static Log log = LogFactory.getLog(LookupTargetCatalog.class);
    private static final LookupTargetCatalog instance = new LookupTargetCatalog();

    private final TreeMap<String, LookupTargetEntry> entries =
        new TreeMap<String, LookupTargetEntry>(String.CASE_INSENSITIVE_ORDER);

    public static LookupTargetCatalog getInstance() { return instance; }

    private LookupTargetCatalog() {
        try {
            new XmlConfigLoader().load(LookupTargetCatalog.class, "LookupTargetCatalog.xml",
                new XmlAttributeReader() {
                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attr) {
                        String name = getAttribute(attr, "name", null);
                        if ("Entry".equals(qName) && null != name) {
                            entries.put(name, new LookupTargetEntry(
                                getListAttribute(attr, "objects", new java.util.ArrayList<String>())));
                        }
                    }
                });
        } catch (Exception e) {
            log.error("Failed to load built in LookupTargetCatalog.xml", e);
        }
    }

    /**
     * Returns the catalog's key for a name (any case), or null when it has no such entry.
     */
    public String lookup(String name) {
        return (null != name && entries.containsKey(name)) ? entries.ceilingKey(name) : null;
    }

    /**
     * Returns the entry of a key; an unknown or null key gives an empty entry.
     */
    public LookupTargetEntry getEntry(String key) {
        LookupTargetEntry entry = (null == key) ? null : entries.get(key);
        return (null == entry) ? new LookupTargetEntry(new java.util.ArrayList<String>()) : entry;
    }
}
