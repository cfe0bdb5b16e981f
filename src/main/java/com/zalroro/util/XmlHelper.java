package com.zalroro.util;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Reads and writes the attributes of DOM elements, such as those of saved settings.
 */
public class XmlHelper {

    /**
     * Returns the attribute's value, or null when it is missing or blank.
     */
    public String getAttribute(Element element, String name) {
        return getAttribute(element, name, (String) null);
    }

    /**
     * Returns the attribute's value, or the default when it is missing or blank.
     */
    public String getAttribute(Element element, String name, String defaultValue) {
        String value = element.getAttribute(name);
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    /**
     * Returns true only for the value true (any case); the default when missing or blank.
     */
    public boolean getAttribute(Element element, String name, boolean defaultValue) {
        String value = getAttribute(element, name, (String) null);
        return (null == value) ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    /**
     * Sets the attribute; a null value removes it.
     */
    public void setAttribute(Element element, String name, String value) {
        if (null == value) {
            element.removeAttribute(name);
        } else {
            element.setAttribute(name, value);
        }
    }

    public void setAttribute(Element element, String name, boolean value) {
        element.setAttribute(name, String.valueOf(value));
    }
}
