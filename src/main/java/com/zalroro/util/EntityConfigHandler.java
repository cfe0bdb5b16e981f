package com.zalroro.util;

import org.xml.sax.Attributes;

/**
 * This SAX handler reads the name and value attributes of each element into the entity map
 * of the HtmlEntityResolver.
 */
class EntityConfigHandler extends XmlAttributeReader {
    final HtmlEntityResolver owner;

    EntityConfigHandler(HtmlEntityResolver owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attr)
    {
        // Every element is read regardless of its name, and blank attributes count as missing.
        String name = getAttribute(attr, "name", null);
        String value = getAttribute(attr, "value", null);
        if ((null == name) || (null == value)) {
            return; // skipping partially formed entity specifications
        }
        // A repeated name overwrites the earlier value.
        owner.entities.put(name, value);
    }
}
