/*
 * Checks that HtmlUnitLoader provides a class loader that finds HtmlUnit's WebClient in the
 * target/HtmlUnit folder, although the test class path cannot load that class.
 */
package com.zalroro.sfdc.partner.image.ws;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HtmlUnitLoaderTest {

    @Test
    void loadsWebClientFromTheHtmlUnitFolderBesideTheClasses() throws Exception {
        // The build lays HtmlUnit into target/HtmlUnit and keeps it off the test class path.
        assertThrows(ClassNotFoundException.class, () -> Class.forName("com.gargoylesoftware.htmlunit.WebClient"));
        HtmlUnitLoader loader = new HtmlUnitLoader();
        Class<?> webClient = loader.createClassLoader().loadClass("com.gargoylesoftware.htmlunit.WebClient");
        // The code source location proves the class came from the jar under target/HtmlUnit and
        // not from any other place.
        assertTrue(webClient.getProtectionDomain().getCodeSource().getLocation().getPath()
            .endsWith("/target/HtmlUnit/htmlunit-2.70.0.jar"));
    }
}
