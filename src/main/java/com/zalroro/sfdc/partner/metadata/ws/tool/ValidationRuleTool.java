/*
 * Builds full names for validation rules and switches them on or off. Names have the form
 * "Object.Rule". makeFullName adds namespace prefixes for unmanaged rules that carry one.
 * updateValidationRuleStatus loads the named rules, changes only those whose active flag differs
 * from the request, and deploys them. Per-object name lists come from loading the CustomObject and
 * filtering its embedded rules by active state.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.sforce.soap.metadata.CustomObject;
import com.sforce.soap.metadata.FileProperties;
import com.sforce.soap.metadata.ValidationRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ValidationRuleTool extends AbstractMetadataTool<ValidationRule> {

    public ValidationRuleTool(PartnerSession session) {
        super(session, "ValidationRule");
        this.setWriteMetadataChunkSize(10);
    }

    @Override
    protected String makeFullName(FileProperties properties) {
        // The dot is escaped because split takes a regex. "Account.Check_Amount" gives object
        // "Account" and rule "Check_Amount"; a name without a dot fails on parts[1], and segments
        // after the second are ignored.
        String[] parts = properties.getFullName().split("\\.");
        String objectName = parts[0], ruleName = parts[1];
        // A missing manageable state counts as unmanaged.
        String manageableState = (null == properties.getManageableState() ? "unmanaged" : properties.getManageableState().name());
        if ("unmanaged".equalsIgnoreCase(manageableState)) {
            if (StringUtils.isNotBlank(properties.getNamespacePrefix())) {
                String namespacePrefix = properties.getNamespacePrefix() + "__";
                // With prefix "ns", when isPrivateName holds, "Obj__c.Rule" becomes
                // "ns__Obj__c.ns__Rule"; otherwise only the rule is prefixed, as in
                // "Account.ns__Rule".
                if (isPrivateName(objectName)) {
                    return namespacePrefix + objectName + "." + namespacePrefix + ruleName;
                } else {
                    return objectName + "." + namespacePrefix + ruleName;
                }
            } else {
                return super.makeFullName(properties);
            }
        } else {
            // Managed rules are rebuilt from the first two segments without any prefix.
            return objectName + "." + ruleName;
        }
    }

    public void updateValidationRuleStatus(Collection<String> fullNames, boolean active) {
        List<ValidationRule> validationRules = this.findRecords(fullNames);
        List<ValidationRule> updates = new ArrayList<>();
        for (ValidationRule rule : validationRules) {
            // Rules already in the requested state are skipped, so the deploy below is called only
            // when at least one rule changes.
            if (active == rule.isActive())
                continue;
            rule.setActive(active);
            updates.add(rule);
        }
        if (0 == updates.size())
            return;
        this.deploy(updates);
    }

    public void enableValidationRules(Collection<String> fullNames) {
        this.updateValidationRuleStatus(fullNames, true);

    }

    public void disableValidationRules(Collection<String> fullNames) {
        this.updateValidationRuleStatus(fullNames, false);
    }

    @Override
    public void enableMetadata(Collection<String> fullNames) {
        this.enableValidationRules(fullNames);
    }

    @Override
    public void disableMetadata(Collection<String> fullNames) {
        this.disableValidationRules(fullNames);
    }

    public List<String> getSObjectValidationRuleNames(String objectAPIName, boolean includeActive, boolean includeInactive) {
        // A new CustomObjectTool is made on each call. Missing objects or objects without rules
        // give an empty list, and so does passing false for both flags.
        CustomObjectTool sobjectTool = new CustomObjectTool(this.getSession());
        List<String> ruleNames = new ArrayList<>();
        CustomObject object = sobjectTool.findRecord(objectAPIName);
        if (null == object)
            return ruleNames;
        ValidationRule[] rules = object.getValidationRules();
        if (null == rules || 0 == rules.length) {
            return ruleNames;
        }
        for (ValidationRule rule : rules) {
            if((rule.isActive() && includeActive) || (!rule.isActive() && includeInactive))
                ruleNames.add(object.getFullName() + "." + rule.getFullName());
        }

        return ruleNames;
    }

    public List<String> getSObjectActiveValidationRuleNames(String objectAPIName) {
        return this.getSObjectValidationRuleNames(objectAPIName, true, false);
    }

    public List<String> getSObjectValidationRuleNames(String objectAPIName) {
        return this.getSObjectValidationRuleNames(objectAPIName, true, true);
    }
}
