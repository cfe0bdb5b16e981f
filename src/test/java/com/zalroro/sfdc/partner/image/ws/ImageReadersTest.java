/*
 * Tests both image readers against a SalesforceStub server on port 443 with a session logged in
 * once in setup. The test queries an Account's rich-text Description__c through RestQueryRunner
 * and takes the image URL out of its HTML. It fetches that image through the reader from
 * ImageReaderFactory and through SalesforceImageReader, and then checks that both refuse a URL
 * without its feoid parameter.
 */
package com.zalroro.sfdc.partner.image.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalroro.sfdc.partner.ConnectionSettings;
import com.zalroro.sfdc.partner.ConnectionType;
import com.zalroro.sfdc.partner.LoginManager;
import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.RowCallback;
import com.zalroro.sfdc.partner.rest.RestQueryRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import salesforce.SalesforceStub;

/**
 * Both rich-text image readers (job J27) against the Salesforce stand-in on port 443, where the
 * front door that SalesforceImageReader calls is.
 */
class ImageReadersTest {
    static SalesforceStub stub;
    static PartnerSession session;

    @BeforeAll
    static void start() throws Exception {
        stub = new SalesforceStub(443, new File("stubs/salesforce/seed.json")).start();
        stub.useTrustStore();
        // One session is shared by every test in the class, and it is created only after
        // useTrustStore.
        session = new LoginManager().login(new ConnectionSettings(ConnectionType.Production, "admin@example.com", "password1", "TOKEN1",
            stub.getAuthEndpoint("62.0"), null, null, null));
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void readersReturnTheImageOfARichTextFieldAndRefuseAUrlWithoutItsIds() throws Exception {
        List<String> html = new ArrayList<String>();
        // The callback collects column 0 of each row, and the test uses the HTML of the first row.
        new RestQueryRunner().query(session, "SELECT Description__c FROM Account WHERE Name = 'Acme'", new RowCallback() {
            public void onRow(int row, String[] values) { html.add(values[0]); }
        });
        String url = new ImageUrlParser().extractSrc(html.get(0));
        ImageReader reader = new ImageReaderFactory().createReader();

        RtaImageResult image = reader.getImage(session, url, "Account", "Description__c");
        // Bytes 1 to 3 of a PNG file spell PNG in ASCII, so new String(bytes, 1, 3) checks the
        // format without comparing the whole image.
        assertEquals(Arrays.asList("image/png", "PNG", "0EM000000000001AAA"), Arrays.asList(image.contentType, new String(image.bytes, 1, 3), image.refid));
        // getContent2 takes the object and field before the URL, the reverse order of getImage.
        ImageContent content = reader.getContent2(session, "Account", "Description__c", url);
        assertEquals(Arrays.asList("image/png", "PNG"), Arrays.asList(content.contentType, new String(content.bytes, 1, 3)));
        // SalesforceImageReader is called without object and field names, and its result is
        // checked through eid instead of refid.
        image = new SalesforceImageReader().getImage(session, url, null, null);
        assertEquals(Arrays.asList("image/png", "PNG", "001000000000001AAA"), Arrays.asList(image.contentType, new String(image.bytes, 1, 3), image.eid));

        for (ImageReader each : new ImageReader[] { reader, new SalesforceImageReader() }) {
            // Renaming the feoid parameter to x makes each reader throw the same message, which
            // quotes the whole URL and the missing property.
            Exception refused = assertThrows(Exception.class, () -> each.getImage(session, url.replace("feoid=", "x="), "Account", "Description__c"));
            assertEquals("Unrecognized rtaImage url (" + url.replace("feoid=", "x=") + ") missing property 'feoid'", refused.getMessage());
        }
    }
}
