/*
 * Reads workflow rules and switches them on or off. updateWorkflowRuleState loads the rules by
 * full name, keeps only those whose active flag differs from the request, and deploys that subset.
 * Per-object lookups load the object's Workflow through WorkflowTool and qualify each rule with
 * the object name. listActiveNames filters every listed rule by its active flag.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.zalroro.sfdc.partner.record.OrganizationRecord;
import com.sforce.soap.metadata.Workflow;
import com.sforce.soap.metadata.WorkflowRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WorkflowRuleTool extends AbstractMetadataTool<WorkflowRule> {

    private String namespacePrefix = null;

    public WorkflowRuleTool(PartnerSession session) {
        super(session, "WorkflowRule");
        OrganizationRecord org = session.getOrganization();
        this.namespacePrefix = org == null ? null : org.getNamespacePrefix();
        if (StringUtils.isBlank(this.namespacePrefix)) {
            this.namespacePrefix = null;
        }
    }

    public void updateWorkflowRuleState(Collection<String> fullNames, boolean activate) {
        List<WorkflowRule> workflows = this.findRecords(fullNames);
        List<WorkflowRule> updates = new ArrayList<>();
        for (WorkflowRule workflow : workflows) {
            // Skipping rules already in the requested state means an empty subset skips the deploy
            // entirely.
            if (workflow.isActive() == activate)
                continue;
            workflow.setActive(activate);
            updates.add(workflow);
        }
        if (0 == updates.size())
            return;
        this.deploy(updates);
    }

    /**
     * Returns an empty list when the object has no workflow or no rules. Each rule's full name is
     * rewritten in place to "Object.Rule", so "Account" and "Notify" give "Account.Notify", and
     * those qualified names are what getSObjectActiveWorkflowRuleNames returns.
     */
    public List<WorkflowRule> findSObjectWorkflowRules(String objectAPIName) {
        WorkflowTool workflowTool = new WorkflowTool(this.getSession());
        List<WorkflowRule> rules = new ArrayList<>();

        Workflow workflow = workflowTool.findRecord(objectAPIName);
        if(null == workflow || null == workflow.getRules() || 0 == workflow.getRules().length)
            return rules;
        for(WorkflowRule rule: workflow.getRules()){
            rule.setFullName(objectAPIName + "." + rule.getFullName());
            rules.add(rule);
        }
        return rules;
    }
    public List<String> getSObjectActiveWorkflowRuleNames(String objectAPIName) {
        List<WorkflowRule> workflowRules = this.findSObjectWorkflowRules(objectAPIName);
        List<String> activeRuleNames = new ArrayList<>();
        for(WorkflowRule rule: workflowRules){
            if(rule.isActive())
                activeRuleNames.add(rule.getFullName());
        }
        return activeRuleNames;
    }

    public List<String> listActiveNames(boolean includeManagedPackageMetadata) {
        List<String> activeNames = new ArrayList<>();
        // Loads every listed rule, including managed ones when requested, just to read its active
        // flag.
        for (WorkflowRule workflowRule : this.findRecords(this.listNames(includeManagedPackageMetadata))) {
            if (workflowRule.isActive())
                activeNames.add(workflowRule.getFullName());
        }
        return activeNames;
    }

    public void enableWorkflowRules(Collection<String> fullNames) {
        this.updateWorkflowRuleState(fullNames, true);

    }

    public void disableWorkflowRules(Collection<String> fullNames) {
        this.updateWorkflowRuleState(fullNames, false);
    }

    @Override
    public void enableMetadata(Collection<String> fullNames) {
        this.enableWorkflowRules(fullNames);
    }

    @Override
    public void disableMetadata(Collection<String> fullNames) {
        this.disableWorkflowRules(fullNames);
    }
}
