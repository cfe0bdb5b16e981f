/*
 * Adds username, password and required-flag access for JDBC credentials.
 */
package com.zalroro.sfdc.connect.credentials;

public interface IJDBCUserPasswordCredentials extends ICredentials 
{
	String getUsername();
	String getPassword();
	void setRequired(boolean required);
}
