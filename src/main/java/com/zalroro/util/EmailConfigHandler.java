/*
 * SAX handler that merges Property elements into EmailSender's shared mailProperties map, keyed by
 * name, and ignores all other elements. Later elements override earlier ones: an existing entry
 * has its value replaced in place, while a new name is added with authOnly set to false when the
 * attribute is absent.
 */
package com.zalroro.util;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

/**
 * This SAX handler reads the Property elements of EmailTool.xml into the mail properties of
 * EmailSender. A property with a blank value removes an earlier one of the same name.
 */
class EmailConfigHandler extends XmlAttributeReader {
    final EmailSender owner;
    EmailConfigHandler(EmailSender owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attr) {
        if ("Property".equals(qName)) {
            String name = getAttribute(attr, "name", null);
            String value = getAttribute(attr, "value", null);
            // getAttribute turns a blank value into null, so authOnly is null when the attribute
            // is missing or blank; any other text except "true" in any case gives FALSE.
            Boolean authOnly = getBooleanAttribute(attr, "authOnly", null);
            if (StringUtils.isBlank(name)) {
                return;
            }
            boolean hasProperty = owner.mailProperties.containsKey(name);
            if (StringUtils.isBlank(value)) {
                if (hasProperty) {
                    owner.mailProperties.remove(name);
                }
            }
            else if (hasProperty) {
                MailProperty mailProperty = owner.mailProperties.get(name);
                mailProperty.value = value;
                // A null authOnly keeps the earlier flag, so a later element can change only the
                // value.
                if (null != authOnly) {
                    mailProperty.authOnly = authOnly.booleanValue();
                }
            }
            else {
                owner.mailProperties.put(
                    name,
                    new MailProperty(
                        owner, name, value, (null == authOnly) ? false : authOnly.booleanValue()));
            }
            return;
        }
    }
}
