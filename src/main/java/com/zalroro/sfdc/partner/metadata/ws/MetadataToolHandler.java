/*
 * SAX handler that turns each MetadataTool element into a MetadataToolEntry and stores it in the
 * registry's toolsByType map, keyed by the element's metadataType attribute.
 */
package com.zalroro.sfdc.partner.metadata.ws;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class MetadataToolHandler extends DefaultHandler {
    final MetadataToolRegistry registry;

    MetadataToolHandler(MetadataToolRegistry registry) {
        super();
        this.registry = registry;
    }

    private String getAttributeOrDefault(Attributes attrs, String name, String defaultValue) {
        String retVal = attrs.getValue(name);
        // A missing attribute and one holding only whitespace both fall back to defaultValue.
        if (null == retVal || (0 == retVal.trim().length())) {
            retVal = defaultValue;
        }
        return retVal;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        if("MetadataTool".equals(qName)) {
            String metadataType = getAttributeOrDefault(attrs, "metadataType", null);
            String className = getAttributeOrDefault(attrs, "class", null);
            // Elements lacking either attribute are skipped; a repeated metadataType, in any
            // letter case, replaces the earlier entry because the map ignores case.
            if(!StringUtils.isBlank(metadataType) && !StringUtils.isBlank(className)) {
                MetadataToolEntry entry = new MetadataToolEntry(className);
                this.registry.toolsByType.put(metadataType, entry);
            }
        }
    }
}
