/*
 * Adds nothing to RuleStats; its constructor only passes the name through.
 */
package com.zalroro.sfdc.partner.metadata.ws;

public class ExtendedRuleStats extends RuleStats {
    public ExtendedRuleStats(String name) {
        super(name);
    }
}
