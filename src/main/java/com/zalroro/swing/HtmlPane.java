package com.zalroro.swing;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A read-only view of an HTML resource found beside a class.
 */
public class HtmlPane extends JEditorPane {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(HtmlPane.class);

    /**
     * @param owner class whose package holds the resource
     * @param resource name of the HTML resource, relative to the class
     */
    public HtmlPane(Class<?> owner, String resource) {
        super("text/html", "");
        setEditable(false);
        // Read here rather than with setPage, which loads HTML asynchronously.
        URL url = owner.getResource(resource);
        if (null == url) {
            log.error("Resource " + resource + " not found beside " + owner.getName());
            return;
        }
        try {
            setText(IOUtils.toString(url, StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error("Unable to read " + url, e);
        }
    }
}
