/*
 * Adds no members; it joins the shared base with the JDBC user-and-password interface.
 */
package com.zalroro.sfdc.connect.credentials;

public abstract class AbstractJDBCUserPasswordCredentials extends AbstractCredentials implements IJDBCUserPasswordCredentials 
{

}
