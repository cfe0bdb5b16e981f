/*
 * Gives custom object metadata the generic read, cache and deploy behaviour of
 * AbstractMetadataTool, under the "CustomObject" type.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.sforce.soap.metadata.CustomObject;

public class CustomObjectTool extends AbstractMetadataTool<CustomObject>
{
	public CustomObjectTool(PartnerSession session)
	{
		super(session, CustomObject.class.getSimpleName());
	}
}
