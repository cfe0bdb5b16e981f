package com.zalroro.sfdc.partner;

/*
 * A query request processor interface.
 */
public interface RequestExecutor {
	/**
	 * Executes a query, passing the results to the listener.
	 */
	public int execute(PartnerSession session,boolean all,String query,ResultListener listener);
}
