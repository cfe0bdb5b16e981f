package com.zalroro.sfdc.connect.credentials;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the operation of a scratch org management button on the selected scratch org.
 */
class OperationButtonListener implements ActionListener
{
	final ScratchOrgCredentials owner;
	final Operation operation;

	OperationButtonListener(ScratchOrgCredentials owner, Operation operation)
	{
		this.owner = owner;
		this.operation = operation;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.runOperation(operation, ScratchOrgTask.REPORT_FAILURE | ScratchOrgTask.REPORT_SUCCESS | ScratchOrgTask.LOG_OUTPUT);
	}
}
