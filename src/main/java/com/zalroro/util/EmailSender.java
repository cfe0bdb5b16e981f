package com.zalroro.util;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This emailer is a facade to SMTP servers. Extra JavaMail properties are read once from
 * EmailTool.xml.
 */
public class EmailSender {
    /**
     * Shared by all instances. It is filled once by the first constructor and then only read by
     * send.
     */
    static Map<String,MailProperty> mailProperties = null;
    private static Log log = LogFactory.getLog(EmailSender.class);

    public EmailSender() {
        // Load failures are only logged. The map stays non-null, so loading is never retried.
        if (null == mailProperties) {
            mailProperties = new TreeMap<String,MailProperty>();
            try {
                new XmlConfigLoader().load(
                    EmailSender.class, "EmailTool.xml", new EmailConfigHandler(this));
            }
            catch (Exception e) {
                log.error("Problem reading EmailTool.xml", e);
            }
        }
    }

    /**
     * Sends an email message to a group of recipients.
     *
     * @param from sender's name as an RFC 2822  address
     * @param recipients list of recipients; each value has the form of an RFC 2822 addresses
     * @param subject subject line of email
     * @param message the body of the email
     * @param useTls set to true if STARTTLS should be attempted on SMTP servers that support it
     */
    public void send(
        String from, String[] recipients, String subject, String message, boolean useTls)
        throws MessagingException {
        // A null host falls through to localhost in the full overload.
        send((String)null, from, recipients, subject, message, (String) null, (String) null, useTls);
    }

    /**
     * Forwards to a method that contains SMTP relay host designator.
     *
     * @param smtpHostname host name of the SMTP server, optionally followed by :port
     * @param from sender's name as an RFC 2822  address
     * @param recipients list of recipients; each value has the form of an RFC 2822 addresses
     * @param subject subject line of email
     * @param message the body of the email
     * @param useTls set to true if STARTTLS should be attempted on SMTP servers that support it
     */
    public void send(
        String smtpHostname,
        String from,
        String[] recipients,
        String subject,
        String message,
        boolean useTls) throws MessagingException {
        send(smtpHostname, from, recipients, subject, message, (String)null, (String)null, useTls);
    }

    /**
     * Sends the passed in content to a set of RFC 2822-compliant email recipients. The properties
     * read from EmailTool.xml are applied to the mail session.
     *
     * @param smtpHostname host name of the SMTP server, optionally followed by :port
     * @param from sender's name as an RFC 2822  address
     * @param recipients list of recipients; each value has the form of an RFC 2822 addresses
     * @param subject subject line of email
     * @param message the body of the email
     * @param smtpUser optional user id if SMTP auth is required
     * @param smtpPassword optional password if SMTP auth is required
     * @param useTls set to true if STARTTLS should be attempted on SMTP servers that support it
     */
    public void send(
        String smtpHostname,
        String from,
        String[] recipients,
        String subject,
        String message,
        String smtpUser,
        String smtpPassword,
        boolean useTls) throws MessagingException {
        Properties properties = System.getProperties();
        boolean useAuth = false;

        String relayHost = (!StringUtils.isBlank(smtpHostname)) ? smtpHostname : "localhost";
        // Only a colon after the first character splits off a port: "relay:2525" gives host relay
        // and port 2525, and "relay:" gives port 25.
        int index = relayHost.lastIndexOf(":");
        if (index > 0) {
            String port = relayHost.substring(index+1).trim();
            relayHost = relayHost.substring(0, index);
            properties.setProperty(
                "mail.smtp.port", (port.length() > 0) ? port : "25");
        }
        properties.setProperty("mail.smtp.host", relayHost);

        // Authentication needs both a non-blank user and a non-blank password; otherwise neither
        // is used.
        if (StringUtils.isNotBlank(smtpUser) && StringUtils.isNotBlank(smtpPassword)) {
            useAuth = true;
        }
        // The TreeMap applies properties in name order. authOnly ones are applied only when
        // authenticating.
        for (MailProperty mailProperty : mailProperties.values()) {
            if (mailProperty.authOnly) {
                if (useAuth) {
                    properties.setProperty(mailProperty.name, mailProperty.value);
                }
            }
            else {
                properties.setProperty(mailProperty.name, mailProperty.value);
            }
        }
        // The TLS and auth flags are set after the configured properties, so they override any
        // entry with the same name.
        if (useTls) {
            properties.put("mail.smtp.starttls.enable",  "true");
        }
        Session session = null;
        if (useAuth) {
            properties.put("mail.smtp.auth", "true");
            // The authenticator supplies the credentials when the server asks for them.
            session = Session.getInstance(
                properties, new SmtpAuthenticator(this, smtpUser, smtpPassword));
        }
        else {
            session = Session.getInstance(properties);
        }

        // create new message
        MimeMessage mimeMessage = new MimeMessage(session);

        // InternetAddress throws AddressException, a MessagingException, for a malformed address.
        mimeMessage.setFrom(new InternetAddress(from));
        for (String email : recipients) {
            // Blank recipients are skipped; all others go in the To header.
            if (StringUtils.isNotBlank(email)) {
                mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
            }
        }
        mimeMessage.setSubject(subject);
        // The body is always sent as HTML.
        mimeMessage.setContent(message, "text/html");

        // send message
        Transport.send(mimeMessage);
    }
}
