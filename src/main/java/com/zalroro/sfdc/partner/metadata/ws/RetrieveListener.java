package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.RetrieveResult;

/**
 * Interface which lets API clients react to the progress of a retrieval.
 *
 */
public interface RetrieveListener {
	/**
	 * Called when streaming starts with a new zip package
	 */
	public void onStart();

	/**
	 * Called when a new file within the zip stream starts
	 *
	 * @param file the name of the file starting.
	 */
	public void onFileStart(String file);

	/**
	 * Called when a new file within the zip stream ends
	 *
	 * @param file
	 */
	public void onFileEnd(String file);

	/**
	 * Called whenever a file fails to parse correctly
	 *
	 * @param file
	 */
	public void onFileError(String file, Exception e);

	/**
	 * called with the result of the ZIP download operation
	 *
	 * @param result
	 */
	public void onResult(RetrieveResult result);

	/**
	 * Called at the end of streaming a zip package
	 */
	public void onFinish();

    /**
     * Enable one to cancel a zip stream download.
     * @return true if the process is to be cancelled.
     */
    public boolean getCancelled();

    /**
     * Enable one to cancel a zip stream download.
     * @param cancelled set this; if true will cancel the current job.
     */
    public void setCancelled(boolean cancelled);
}
