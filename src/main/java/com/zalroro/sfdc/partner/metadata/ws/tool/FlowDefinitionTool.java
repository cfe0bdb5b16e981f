/*
 * Builds flow definition full names with the namespace in front: "acme" and "MyFlow" give
 * "acme__MyFlow". A blank namespace falls back to the inherited naming.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.sforce.soap.metadata.FileProperties;
import com.sforce.soap.metadata.FlowDefinition;

import org.apache.commons.lang3.StringUtils;

public class FlowDefinitionTool extends AbstractMetadataTool<FlowDefinition>
{
	public FlowDefinitionTool(PartnerSession session)
	{
		super(session, FlowDefinition.class.getSimpleName());
	}
	
	@Override
	protected String makeFullName(FileProperties fileProperties)
	{
		String objectName = fileProperties.getFullName();
		
		if(StringUtils.isNotBlank(fileProperties.getNamespacePrefix()))
		{
			String namespacePrefix = fileProperties.getNamespacePrefix()+"__";
			objectName = namespacePrefix+objectName;
		}
		else
		{
			return super.makeFullName(fileProperties);
		}
		
		return objectName;
	}
}
