package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.Metadata;

/**
 * Interface which lets API clients react to the progress of a deployment.
 *
 */
public interface DeployListener {

	/**
	 * Called whenever a record is successfully deployed.
	 */
	public void onRecord(Metadata record);

    /**
     * Called whenever a record fails to deploy
     *
     * @param file the failing file
     * @param componentType the component type
     * @param error the error that caused the failure
     */
    public void onError(String file, String componentType, Exception error);

    /**
     * Enable one to cancel the current job.
     * @return true if the process is to be cancelled.
     */
    public boolean getCancelled();

    /**
     * Enable one to cancel the current job.
     * @param cancelled set this; if true will cancel the current job.
     */
    public void setCancelled(boolean cancelled);
}
