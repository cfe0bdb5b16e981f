package com.zalroro.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * An SMTP authentication responder class for SMTP email servers that require authentication.
 */
class SmtpAuthenticator extends Authenticator {
    final String username, password;
    final EmailSender owner;
    SmtpAuthenticator(EmailSender owner, String username, String password)
    {
        super();
        this.owner = owner;
        this.username = username;
        this.password = password;
    }

    /**
     * Return the authentication information for logging onto the outgoing SMTP server
     * @return PasswordAuthentication
     */
    protected PasswordAuthentication getPasswordAuthentication()
    {
        // JavaMail calls this when the server requires authentication. The same stored user and
        // password are returned on every call.
        return new PasswordAuthentication(username, password);
    }
}
