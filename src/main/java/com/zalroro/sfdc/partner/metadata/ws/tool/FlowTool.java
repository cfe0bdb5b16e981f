/*
 * Lists and switches flows by their active version, reading and writing version data through a
 * FlowDefinitionTool. Flow names carry the active version as a trailing "-N". listNames and
 * listActiveNames build that suffix from flow definitions, and makeFullName adds it to listed
 * files that lack one. updateFlowStates parses the suffix back out to set or clear each
 * definition's active version, then deploys the changes through the definition tool. The namespace
 * prefix, read once in the constructor, is prepended whenever a flow name becomes a definition
 * name.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.zalroro.sfdc.partner.record.OrganizationRecord;
import com.sforce.soap.metadata.FileProperties;
import com.sforce.soap.metadata.Flow;
import com.sforce.soap.metadata.FlowDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowTool extends AbstractMetadataTool<Flow> {

    private static Log log = LogFactory.getLog(FlowTool.class);

    private FlowDefinitionTool flowDefTool;
    /**
     * Null when the session has no organization or its prefix is blank, so later code only needs a
     * null check.
     */
    private String namespacePrefix = null;
    /**
     * Matches the whole name only when it ends in a hyphen followed by digits; group 1 is the
     * digits, so "Lead_Route-3" yields "3".
     */
    private Pattern flowVersionPattern = Pattern.compile(".*-(\\d+)$");

    public FlowTool(PartnerSession session) {
        super(session, "Flow");
        this.flowDefTool = new FlowDefinitionTool(session);
        OrganizationRecord org = session.getOrganization();
        this.namespacePrefix = (null == org) ? null : org.getNamespacePrefix();
        if (StringUtils.isBlank(this.namespacePrefix)) {
            this.namespacePrefix = null;
        }
    }

    @Override
    public List<String> listNames(boolean includeManagedPackageMetadata) {
        // Each definition yields its full name plus "-N" for active version N, or the bare name
        // when the version is 0, so "Lead_Route" active at 3 gives "Lead_Route-3".
        Collection<String> flowIDs = this.flowDefTool.listNames(includeManagedPackageMetadata);
        List<FlowDefinition> flowDefs = this.flowDefTool.findRecords(flowIDs);
        List<String> result = new ArrayList<>();
        for (FlowDefinition flowDefinition : flowDefs) {
            result.add(flowDefinition.getFullName()
                    + (0 == flowDefinition.getActiveVersionNumber() ? "" : "-" + flowDefinition.getActiveVersionNumber()));
        }
        return result;
    }

    public List<String> listActiveNames(boolean includeManagedPackageMetadata) {
        Collection<String> flowIDs = this.flowDefTool.listNames(includeManagedPackageMetadata);
        List<FlowDefinition> flowDefs = this.flowDefTool.findRecords(flowIDs);
        List<String> result = new ArrayList<>();
        for (FlowDefinition flowDefinition : flowDefs) {
            // Version 0 means no active version, so every returned name carries a suffix.
            if (0 == flowDefinition.getActiveVersionNumber())
                continue;
            result.add(flowDefinition.getFullName() + "-" + flowDefinition.getActiveVersionNumber());
        }
        return result;
    }

    /**
     * Rewrites the caller's collection in place, and the collection must support removeAll and
     * addAll. With Lead_Route active at 3, {"Lead_Route-1","Other"} becomes
     * {"Other","Lead_Route-3"}: the replacement goes at the end, and names with no active flow
     * stay as they are.
     */
    public void replaceFlowNamesWithLatestVersion(Collection<String> flowNames, boolean includeManagedFlows) {
        List<String> latestFlowNames = this.listActiveNames(includeManagedFlows);
        List<String> baseLatestFlowNames = latestFlowNames.stream().map(s -> this.findFlowBaseName(s)).collect(Collectors.toList());
        List<String> latestFlowNamesToRemove = new ArrayList<>();
        List<String> latestFlowNamesToAdd = new ArrayList<>();
        for (String flowName : flowNames) {
            String baseName = this.findFlowBaseName(flowName);
            if (baseLatestFlowNames.indexOf(baseName) > -1) {
                latestFlowNamesToRemove.add(flowName);
                latestFlowNamesToAdd.add(latestFlowNames.get(baseLatestFlowNames.indexOf(baseName)));
            }
        }
        // Removal and addition happen after the loop because changing the collection while
        // iterating it would fail.
        flowNames.removeAll(latestFlowNamesToRemove);
        flowNames.addAll(latestFlowNamesToAdd);
    }

    public String makeFlowDefinitionName(String flowName) {
        // Everything from the first hyphen on is dropped, so with prefix "ns" the name
        // "Lead_Route-3" becomes "ns__Lead_Route".
        String baseName = flowName.split("-")[0];
        return (null == this.namespacePrefix ? baseName : this.namespacePrefix + "__" + baseName);
    }

    @Override
    protected String makeFullName(FileProperties properties) {
        // Names that already have a version suffix keep the base naming. Otherwise the active
        // version is looked up and appended, falling back to the base name when no definition
        // exists, the version is not positive, or the lookup throws.
        if (flowVersionPattern.matcher(properties.getFullName()).matches()) {
            return super.makeFullName(properties);
        } else {
            String flowName = makeFlowDefinitionName(properties.getFullName());
            try {
                FlowDefinition flowDef = this.flowDefTool.findRecord(flowName);
                return (null == flowDef || flowDef.getActiveVersionNumber() <= 0
                        ? super.makeFullName(properties)
                        : properties.getFullName() + "-" + flowDef.getActiveVersionNumber());
            } catch (Exception ex) {
                // The error is logged rather than rethrown, so one failed lookup does not stop
                // name building for the other files.
                log.warn("Failed to find active version for flow " + properties.getFullName(), ex);
                return super.makeFullName(properties);

            }
        }
    }

    @Override
    public List<Flow> findRecords(Collection<String> fullNames) {
        return super.findRecords(fullNames);
    }

    private Integer findFlowVersion(String flowName) {
        Matcher matcher = flowVersionPattern.matcher(flowName);
        // Returns null when there is no suffix; "Lead_Route-12" gives 12.
        return matcher.matches() ? Integer.parseInt(matcher.group(1)) : null;
    }

    public String findFlowBaseName(String flowName) {
        return flowName.split("-")[0];
    }

    private void updateFlowStates(Collection<String> flowNames, boolean activate) {
        // Null or empty input returns before any remote call.
        if (null == flowNames || 0 == flowNames.size())
            return;
        // Both caches are cleared so that the active versions compared below are read fresh.
        this.clearCache();
        this.flowDefTool.clearCache();
        // Keys are compared case-insensitively so the definition full names read back below still
        // find their entry. A later name with the same base overwrites an earlier one, and names
        // without a suffix are skipped even when disabling.
        Map<String, Integer> flowVersions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String flowName : flowNames) {
            Integer version = this.findFlowVersion(flowName);
            if (null == version)
                continue;
            flowVersions.put(this.findFlowBaseName(flowName), version);
        }
        if (flowVersions.isEmpty())
            return;
        List<FlowDefinition> flowDefinitions = this.flowDefTool.findRecords(flowVersions.keySet());
        List<FlowDefinition> flowDefinitionUpdates = new ArrayList<>();
        for (FlowDefinition definition : flowDefinitions) {
            Integer version = flowVersions.get(definition.getFullName());
            // Activating sets the requested version; deactivating sets 0. Definitions already in
            // the target state are left out, and nothing is deployed if none changed.
            if (activate) {
                if (definition.getActiveVersionNumber() == version)
                    continue;
                definition.setActiveVersionNumber(version);
                flowDefinitionUpdates.add(definition);
            } else {
                if (0 == definition.getActiveVersionNumber())
                    continue;
                definition.setActiveVersionNumber(0);
                flowDefinitionUpdates.add(definition);
            }
        }
        if (flowDefinitionUpdates.isEmpty())
            return;
        this.flowDefTool.deploy(flowDefinitionUpdates);
    }

    public void enableFlows(Collection<String> flowNames) {
        this.updateFlowStates(flowNames, true);
    }

    public void disableFlows(Collection<String> flowNames) {
        this.updateFlowStates(flowNames, false);
    }

    @Override
    public void enableMetadata(Collection<String> fullNames) {
        this.enableFlows(fullNames);
    }

    @Override
    public void disableMetadata(Collection<String> fullNames) {
        this.disableFlows(fullNames);
    }
}
