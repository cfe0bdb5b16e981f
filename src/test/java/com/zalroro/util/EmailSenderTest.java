/*
 * Runs a GreenMail SMTP server on a free loopback port before each test and stops it after each
 * one. The tests then check what EmailSender delivers to that server and which mail system
 * properties it leaves set.
 */
package com.zalroro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class EmailSenderTest {
    private GreenMail server;

    @BeforeEach
    void start() {
        server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void sendsHtmlMailThroughTheRelayWithTheConfiguredProperties() throws Exception {
        String relay = "127.0.0.1:" + server.getSmtp().getPort();
        // The blank middle address is expected to be dropped, so two messages arrive, one for each
        // of the other two addresses.
        new EmailSender().send(relay, "tool@example.com",
            new String[] { "a@example.com", " ", "b@example.com" }, "Nightly copy", "<b>done</b>", false);

        MimeMessage[] received = server.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Nightly copy", received[0].getSubject());
        assertEquals("<b>done</b>", received[0].getContent().toString().trim());
        // The sender is expected to set the connection timeout as a JVM-wide system property, so
        // it stays set for any later code in the same run.
        assertEquals("30000", System.getProperty("mail.smtp.connectiontimeout"));
        // The authOnly property is only applied when the relay is logged in to.
        assertEquals(null, System.getProperty("mail.smtp.auth.mechanisms"));
    }

    @Test
    void malformedSenderIsRefused() {
        // An address that cannot be parsed must end in MessagingException.
        assertThrows(MessagingException.class, () -> new EmailSender().send(
            "127.0.0.1:" + server.getSmtp().getPort(), "not an address@", new String[] { "a@example.com" },
            "s", "m", false));
    }
}
