package com.zalroro.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements the singleton pattern resolving HTML entities into their character values.
 * It loads the built in HTMLEntityResolver.xml file that maps entity names to their values.
 */

public class HtmlEntityResolver {
    /**
     * log must stay declared before instance: statics initialize in order, and the constructor
     * logs on failure.
     */
    private static Log log = LogFactory.getLog(HtmlEntityResolver.class);

    private static HtmlEntityResolver instance = new HtmlEntityResolver();
    /**
     * Returns the singleton instance.
     */
    public static HtmlEntityResolver getInstance() { return instance; }

    /**
     * Populated with a map of the resolvable HTML entity names to their values.
     */
    Map<String,String> entities = new HashMap<String,String>();
    /**
     * The instance constructor is private as a singleton call usage pattern means all calls are
     * supposed to use the getInstance() method to access the container.
     */
    private HtmlEntityResolver()
    {
        super();
        try {
            // A failed load leaves entities empty or partly filled, and resolve then returns null
            // for the missing names.
            new XmlConfigLoader().load(
                HtmlEntityResolver.class, "HTMLEntityResolver.xml", new EntityConfigHandler(this));
        }
        catch (Exception e) {
            log.error("Failed to load built in HTMLEntityResolver.xml configuration file", e);
        }
    }


    /**
     * Resolves an entity by name.
     *
     * @param name of the entity to match
     * @return the entity's value or null if it is unknown
     */
    public String resolve(String name)
    {
        // The map is only filled during construction, so lookups do not modify it.
        return entities.get(name);
    }
}
