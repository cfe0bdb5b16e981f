package com.zalroro.sfdc.partner.metadata.ws;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.util.XmlConfigLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maintains a list of known metadata tools based on the content of MetadataToolRegistry.xml. The class must be a tool
 * file that implements IMetadataTool
 *
 */
public class MetadataToolRegistry {
    private static final Log log = LogFactory.getLog(MetadataToolRegistry.class);
    /**
     * Eager singleton; log is declared first so the constructor can use it. If loading fails, no
     * tools are registered and createTool throws for every type.
     */
    private static final MetadataToolRegistry instance = new MetadataToolRegistry();

    /**
     * A map of tool types and the associated tool class
     */
    Map<String, MetadataToolEntry> toolsByType = new TreeMap<String, MetadataToolEntry>(String.CASE_INSENSITIVE_ORDER);


    /**
     * load the tool registry.
     */
    private MetadataToolRegistry() {
        try {
            XmlConfigLoader loader = new XmlConfigLoader();
            loader.load(MetadataToolRegistry.class, "MetadataToolRegistry.xml", new MetadataToolHandler(this));
        } catch (Exception ex) {
            log.error(ex);
        }

    }

    public static MetadataToolRegistry getInstance() {
        return instance;
    }

    /**
     * Get the metadata types that have a registered tool.
     * @return a list of metadata tool types.
     */
    public java.util.List<String> getToolTypes() {
        // A new list in case-insensitive order; changing it does not affect the registry.
        return new ArrayList<String>(toolsByType.keySet());
    }

    /**
     * Instantiate a tool for the specified metadata type
     * @param conx the session to use when communicating with the API
     * @param metadataType the metadata type to get a tool for
     * @return an IMetadataTool instance
     */
    public IMetadataTool<?> createTool(PartnerSession conx, String metadataType) throws Exception {
        // An unknown type throws instead of returning null.
        MetadataToolEntry entry = toolsByType.get(metadataType);
        if(null == entry) {
            throw new Exception("A tool for metadata type '" + metadataType + "' is not known.");
        }
        return entry.instantiate(conx);
    }

}
