/*
 * SAX handler that builds a ReadMetadataParameters from each ReadRule element and registers it
 * with MetadataRuleRegistry under the element's name attribute.
 */
package com.zalroro.sfdc.partner.metadata.ws;

import com.zalroro.util.XmlAttributeReader;

import org.xml.sax.Attributes;

class ReadRuleHandler extends XmlAttributeReader {
    final MetadataRuleRegistry registry;

    ReadRuleHandler(MetadataRuleRegistry registry) {
        super();
        this.registry = registry;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        if("ReadRule".equals(qName)) {

            String name = getAttribute(attrs, "name", (String)null);

            // Each attribute is read with a null default, and the setters below overwrite the
            // built-in values, so unset fields stay null until MetadataRuleRegistry.resolveRule
            // fills them from the default rule.
            Integer concurrentRequests = getIntegerAttribute(attrs, "concurrentRequests", (Integer)null);
            Integer chunkSize = getIntegerAttribute(attrs, "chunkSize", (Integer)null);
            Integer minChunkSize = getIntegerAttribute(attrs, "minChunkSize", (Integer)null);
            Integer pollingMs =  getIntegerAttribute(attrs, "pollingMs",  (Integer)null);
            Integer timeoutSeconds =  getIntegerAttribute(attrs, "timeoutSeconds",  (Integer)null);
            Integer maxRetryAttempts =  getIntegerAttribute(attrs, "maxRetryAttempts",  (Integer)null);
            Integer retryAttemptDelayMs =  getIntegerAttribute(attrs, "retryAttemptDelayMs",  (Integer)null);

            ReadMetadataParameters rule = new ReadMetadataParameters();
            rule.setConcurrentRequests(concurrentRequests);
            rule.setChunkSize(chunkSize);
            rule.setMinChunkSize(minChunkSize);
            rule.setPollingMs(pollingMs);
            rule.setTimeoutSeconds(timeoutSeconds);
            rule.setMaxRetryAttempts(maxRetryAttempts);
            rule.setRetryAttemptDelayMs(retryAttemptDelayMs);
            // A failing rule, such as a null name or a name that is not a valid regular
            // expression, is logged and skipped so the remaining ReadRule elements still load.
            try {
                this.registry.addRule(name, rule);
            } catch (Exception me) {
                MetadataRuleRegistry.log.error("Failed to process ReadRule for " + name, me);
            }
        }
    }
}
