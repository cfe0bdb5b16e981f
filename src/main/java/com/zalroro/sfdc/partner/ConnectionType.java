package com.zalroro.sfdc.partner;

/**
 * ConnectionTypes define which kind of Salesforce instance to use.
 */
public enum ConnectionType {
	Sandbox,
	/**
	 * parseConnectionType also returns Production for blank and custom input.
	 */
	Production,
	DatabaseDotCom
}
