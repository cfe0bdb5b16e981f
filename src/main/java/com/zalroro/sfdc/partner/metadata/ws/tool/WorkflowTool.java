/*
 * Binds the generic metadata tool to the "Workflow" type; WorkflowRuleTool uses it to load an
 * object's workflow.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.sforce.soap.metadata.Workflow;

public class WorkflowTool extends AbstractMetadataTool<Workflow> {

    public WorkflowTool(PartnerSession session) {
        super(session, "Workflow");
    }



}
