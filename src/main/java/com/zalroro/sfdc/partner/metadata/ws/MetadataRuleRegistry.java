package com.zalroro.sfdc.partner.metadata.ws;

import com.zalroro.util.XmlConfigLoader;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registers rules for metadata retrieval optimization. Each rule includes settings for the following:
 * <br>   1) <b>concurrentRequests</b> - The number of concurrent requests to open when reading metadata for the type
 * <br>   2) <b>chunkSize</b> - The number of records to ask for in a single call when reading metadata for the type
 * <br>   3) <b>pollingMs</b> - The length of time to wait between polling for a call; in milliseconds.
 * <br>   4) <b>timeoutSeconds</b> - The length of time to allow for pending async calls before giving up.
 *
 */
public class MetadataRuleRegistry {
    static Log log = LogFactory.getLog(MetadataRuleRegistry.class);

    /**
     * Eager singleton built at class load. The log field above must stay declared first: static
     * fields initialize in order, and this constructor logs.
     */
    private static MetadataRuleRegistry instance = new MetadataRuleRegistry();
    public static final String DEFAULT_RULE_NAME = "default";
    /**
     * Names made only of identifier characters are exact lookups. Anything else, such as
     * "Custom.*", is compiled as a regular expression.
     */
    private Pattern simpleNamePattern = Pattern.compile("[a-zA-Z_$][a-zA-Z0-9_$]*");

    /**
     * Rules searchable by name
     */
    private Map<String, ReadMetadataParameters> rulesByName = new TreeMap<String, ReadMetadataParameters>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Rules searchable by pattern
     */
    private Map<Pattern, ReadMetadataParameters> rulesByPattern = new TreeMap<Pattern, ReadMetadataParameters>(new PatternComparator());

    /**
     * Cache of resolved rules per name.
     */
    private Map<String, ReadMetadataParameters> resolvedCache = Collections.synchronizedMap(new TreeMap<String, ReadMetadataParameters>(String.CASE_INSENSITIVE_ORDER));

    /**
     * Add/Replace rules based on the content of the configuration file
     */
    private MetadataRuleRegistry() {
        try {
            XmlConfigLoader loader = new XmlConfigLoader();
            // A missing or unreadable file is only logged, so getInstance always returns a
            // registry, with at least the default rule below.
            loader.load(MetadataRuleRegistry.class, "MetadataRuleRegistry.xml", new ReadRuleHandler(this));
        } catch (Exception ex) {
            log.error(ex);
        }

        // add a default rule if a new one was not found. Make sure we have one!
        if(! rulesByName.containsKey(DEFAULT_RULE_NAME)) {
            // A fresh instance carries the built-in field values, so resolveRule always has a
            // non-null default to merge from.
            rulesByName.put(DEFAULT_RULE_NAME, new ReadMetadataParameters());
            log.error("Default ReadMetadataParameters rule was not found in the built in configuration file MetadataRuleRegistry.xml");
        }

    }

    public static MetadataRuleRegistry getInstance() {
        return instance;
    }

    /**
     * Add the rule to the registry so it can be used when reading metadata.
     *
     * @param name the name of the rule. Can be a regular expression.
     * @param rule the rule parameters
     */
    public void addRule(String name, ReadMetadataParameters rule) {
        // wildcard names are regular expressions. Non-wildcard names are simple lookups
        if(simpleNamePattern.matcher(name).matches()) {
            rulesByName.put(name, rule);
        } else {
            // Case-insensitive to match the name map. An invalid expression throws
            // PatternSyntaxException; ReadRuleHandler catches and logs it.
            Pattern pattern = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
            rulesByPattern.put(pattern, rule);
        }
        // Any added rule can change earlier resolutions, so every cached result is dropped.
        resolvedCache.clear();
    }

    /**
     * Get the rule.
     * @param name the name of the rule
     * @return the rule; if any
     */
    public ReadMetadataParameters getRule(String name) {
        return rulesByName.get(name);
    }

    public ReadMetadataParameters getDefaultRule() {
        return getRule(DEFAULT_RULE_NAME);
    }

    public void setDefaultRule(ReadMetadataParameters defaultRule) {
        rulesByName.put(DEFAULT_RULE_NAME, defaultRule);
        resolvedCache.clear();
    }

    /**
     * Resolve the metadata type to a rule. Look for a rule by name, then by pattern, and if no rule was found, use the default rule.
     *
     * @param name the metadata type name
     * @return a rule; never less than the default rule.
     */
    public ReadMetadataParameters resolveRule(String name) {
        // The cache ignores case, so "ApexClass" and "apexclass" share one resolved rule.
        ReadMetadataParameters cachedRule = resolvedCache.get(name);
        if(null != cachedRule) {
            return cachedRule;
        }
        // try a direct name
        ReadMetadataParameters rule = rulesByName.get(name);
        if(null == rule) {
            // try some patterns
            Iterator<Map.Entry<Pattern, ReadMetadataParameters>> iter = rulesByPattern.entrySet().iterator();
            // Patterns are tried in case-insensitive order of their source text, and the first
            // full match wins. For example, "Custom.*" is tried before "Report.*".
            while(iter.hasNext()) {
                Map.Entry<Pattern, ReadMetadataParameters> next = iter.next();
                Pattern pattern = next.getKey();
                if(pattern.matcher(name).matches()) {
                    rule = next.getValue();
                    break;
                }
            }
        }

        ReadMetadataParameters defaultRule = rulesByName.get(DEFAULT_RULE_NAME);
        if(null == rule) {
            // A copy is returned, so callers changing it never alter the registered rules.
            rule = new ReadMetadataParameters(defaultRule);
        } else {
            // Only fields left null in the matched rule are taken from the default rule.
            rule = new ReadMetadataParameters(rule);
            // apply the default rule
            rule.applyDefaults(defaultRule);
        }
        resolvedCache.put(name, rule);
        return rule;
    }

}
