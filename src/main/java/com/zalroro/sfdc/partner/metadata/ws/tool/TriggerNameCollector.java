/*
 * Collects the first column of each row passed to onRow into the set given by the caller, so the
 * set fills as rows arrive.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.RowCallback;

import java.util.Set;

class TriggerNameCollector extends RowCallback{
    final Set names;
    final ApexTriggerTool triggerTool;

    TriggerNameCollector(ApexTriggerTool apexTriggerTool, Set names) {
        super();
        this.triggerTool = apexTriggerTool;
        this.names = names;
    }

    @Override
    public void onRow(int index, String[] rowArray) {
        names.add(rowArray[0]);
    }
}
