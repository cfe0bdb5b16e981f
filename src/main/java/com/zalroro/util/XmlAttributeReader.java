package com.zalroro.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This generic class provides some extra utility to the parsing of XML attributes. It is declared
 * public so it can be used anywhere, even outside of parsers.
 */
public class XmlAttributeReader extends DefaultHandler {
    ///////////////////////////////////////////////////////////////////////
    // Minor helper methods for parsing element attributes

    /**
     * Returns true if the attribute is present in the list of element attributes.
     *
     * @param attributes attributes of an element
     * @param name name of an attribute to look for
     * @return true if the attribute is present
     */
    protected boolean hasAttribute(Attributes attributes, String name) {
        // Counts a present but blank attribute as present, unlike getAttribute, which treats blank
        // as missing.
        String value = attributes.getValue(name);
        return null != value;
    }


    /**
     * Gets the value of an attribute. A missing or blank value yields <tt>defaultValue</tt>.
     *
     * @param attributes attributes of an element
     * @param name name of an attribute to look for
     * @param defaultValue value returned when the attribute is missing or blank
     * @return An attribute string or the default value
     */
    protected String getAttribute(Attributes attributes, String name, String defaultValue) {
        String value = attributes.getValue(name);
        if (null != value) {
            // Whitespace-only counts as blank, but a non-blank value is returned untrimmed.
            if (0 == value.trim().length()) { value = defaultValue; }
        }
        else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Gets the value of an attribute that represents a list of values such as <tt>This,That,Other</tt>.
     *
     * @param attributes attributes of an element
     * @param name name of an attribute to look for
     * @param defaultValue value returned when the attribute is missing or blank
     * @return A List of String
     */
    protected List<String> getListAttribute(Attributes attributes, String name,
            List<String> defaultValue) {
        // Passing null as the default lets a missing or blank attribute be told apart from a real
        // value.
        String value = getAttribute(attributes, name, null);
        if (null == value) {
            return defaultValue;
        }
        List<String> results = new ArrayList<String>();
        // Splits on ; or , together with the whitespace around them, so "a, b;c" gives [a, b, c].
        // Empty pieces from ",," are dropped below.
        String[] tokens = value.split("\\s*[;,]{1}\\s*");
        for (String token : tokens) {
            if (!StringUtils.isBlank(token)) {
                results.add(token);
            }
        }
        return results;
    }


    /**
     * Returns the value as a <tt>Boolean</tt> of an attribute; the returned value
     * will be <tt>true</tt> only if the attribute's value matches that of <tt>TRUE</tt>
     * (case insensitive).
     *
     * @param attributes attributes of an element
     * @param name name of an attribute to look for
     * @param defaultValue value returned when the attribute is missing or blank
     * @return Boolean or the default value
     */
    protected Boolean getBooleanAttribute(Attributes attributes, String name,
            Boolean defaultValue) {
        String value = getAttribute(attributes, name, null);
        if (null == value) {
            return defaultValue;
        }
        // Any other non-blank value, such as "yes" or "1", yields FALSE rather than the default.
        return "true".equalsIgnoreCase(value) ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * Returns the value as an <tt>Integer</tt> of an attribute; a value that cannot be parsed
     * yields <tt>defaultValue</tt>.
     *
     * @param attributes attributes of an element
     * @param name name of an attribute to look for
     * @param defaultValue value returned when the attribute is missing, blank or not a number
     * @return Integer or the default value
     */
    protected Integer getIntegerAttribute(Attributes attributes, String name,
                                          Integer defaultValue) {
        String value = getAttribute(attributes, name, null);
        if (null == value) {
            return defaultValue;
        }
        try {
            // parseInt rejects surrounding spaces, decimals and values outside int range; all of
            // these fall back to the default.
            return Integer.parseInt(value);
        }
        catch (Exception e) {
            // NumberFormatException is the expected case, but any other exception also yields the
            // default.
            return defaultValue;
        }
    }


    /**
     * Returns the value as a <tt>Double</tt> of an attribute; a value that cannot be parsed
     * yields <tt>defaultValue</tt>.
     *
     * @param attributes attributes of an element
     * @param name name of an attribute to look for
     * @param defaultValue value returned when the attribute is missing, blank or not a number
     * @return Double or the default value
     */
    protected Double getDoubleAttribute(Attributes attributes, String name,
                                        Double defaultValue) {
        String value = getAttribute(attributes, name, null);
        if (null == value) {
            return defaultValue;
        }
        try {
            // Unparsable text returns the default instead of throwing.
            return Double.parseDouble(value);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * Returns the date of an attribute in basic ISO format (yyyy-MM-dd). A value that cannot be
     * parsed yields <tt>defaultValue</tt>.
     *
     * @param attributes attributes of an element
     * @param name name of an attribute to look for
     * @param defaultValue value returned when the attribute is missing, blank or not a date
     * @return Date or the default value
     */
    protected Date getDateAttribute(Attributes attributes, String name,
                                    Date defaultValue) {
        String value = getAttribute(attributes, name, null);
        if (null == value) {
            return defaultValue;
        }
        try {
            String[] tokens = value.split("-");
            // Any number of dash-separated parts other than three returns the default.
            if (3 != tokens.length) { return defaultValue; }
            // Calendar.getInstance is lenient by default, so an out-of-range day or month rolls
            // over instead of failing.
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one. The time of day is set to
            // midnight in the default time zone.
            cal.set(
                    Integer.parseInt(tokens[0]),
                    Integer.parseInt(tokens[1]) - 1,
                    Integer.parseInt(tokens[2]),
                    0, 0, 0
            );
            return cal.getTime();
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // End of attribute parsing code
}
