package com.zalroro.util;

/**
 * A JavaMail property read from EmailTool.xml; an authOnly property is only applied when SMTP
 * authentication is used.
 */
class MailProperty {
    String name;
    String value;
    boolean authOnly = false;
    final EmailSender owner;
    public MailProperty(
        EmailSender owner,
        String name,
        String value,
        boolean authOnlyIndicator) {
        super();
        this.owner = owner;
        this.name = name;
        this.value = value;
        // value and authOnly may later be changed in place by EmailConfigHandler when the same
        // name reappears.
        this.authOnly = authOnlyIndicator;
    }
}
