/*
 * Receives completeness changes from AbstractCredentials.fireCredentialsComplete.
 */
package com.zalroro.sfdc.connect.credentials;

public interface ICredentialsListener 
{
	void isComplete(boolean complete);
}
