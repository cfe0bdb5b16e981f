package com.zalroro.util;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a built in XML configuration resource found beside a class and feeds it to a SAX handler.
 */
public class XmlConfigLoader {

    /**
     * Parses the resource with the handler.
     *
     * @param owner class whose package holds the resource
     * @param resourceName name of the resource, relative to the class
     * @param handler SAX handler that receives the document's events
     */
    public void load(Class<?> owner, String resourceName, DefaultHandler handler) throws Exception {
        try (InputStream in = owner.getResourceAsStream(resourceName)) {
            if (null == in) {
                throw new FileNotFoundException(
                    "Resource " + resourceName + " not found beside " + owner.getName());
            }
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        }
    }
}
