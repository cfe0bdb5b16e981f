/*
 * Adds no members; it joins the shared base with the Salesforce user-and-password interface.
 */
package com.zalroro.sfdc.connect.credentials;

public abstract class AbstractSalesforceUserPasswordCredentials extends AbstractCredentials implements ISalesforceUserPasswordCredentials 
{

}
