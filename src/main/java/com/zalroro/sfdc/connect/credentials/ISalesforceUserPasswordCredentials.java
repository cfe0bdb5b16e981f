/*
 * Adds username, password and security-token access for Salesforce credentials.
 */
package com.zalroro.sfdc.connect.credentials;

public interface ISalesforceUserPasswordCredentials extends ICredentials 
{
	String getUsername();
	String getPassword();
	String getSecurityToken();
}
