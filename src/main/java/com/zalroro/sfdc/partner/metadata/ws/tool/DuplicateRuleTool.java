/*
 * Turns duplicate rules on or off by reading them, setting isActive where it differs and deploying
 * only the changed rules. It also lists the rules of one object, filtered by active state.
 */
package com.zalroro.sfdc.partner.metadata.ws.tool;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.metadata.ws.AbstractMetadataTool;
import com.sforce.soap.metadata.DuplicateRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DuplicateRuleTool extends AbstractMetadataTool<DuplicateRule>
{
	public DuplicateRuleTool(PartnerSession session)
	{
		super(session, DuplicateRule.class.getSimpleName());
		// Deploys write at most 10 rules per chunk.
		setWriteMetadataChunkSize(10);
	}

	public void updateDuplicateRuleStatus(Collection<String> ruleNames, boolean activate)
	{
		List<DuplicateRule> duplicateRules = findRecords(ruleNames);
		List<DuplicateRule> updateRules = new ArrayList<DuplicateRule>();
		for(DuplicateRule duplicateRule : duplicateRules)
		{
			// Rules already in the wanted state are skipped, so no deploy runs when nothing
			// changes.
			if(activate == duplicateRule.getIsActive())
			{
				continue;
			}
			duplicateRule.setIsActive(activate);
			updateRules.add(duplicateRule);
		}
		
		if(0 == updateRules.size())
		{
			return;
		}
		else
		{
			deploy(updateRules);
		}
	}
	
	

	public void enableDuplicateRules(Collection<String> ruleNames)
	{
		updateDuplicateRuleStatus(ruleNames, true);
	}
	
	public void disableDuplicateRules(Collection<String> ruleNames)
	{
		updateDuplicateRuleStatus(ruleNames, false);
	}
	
	@Override
	public void enableMetadata(Collection<String> metadataNames)
	{
		enableDuplicateRules(metadataNames);
	}
	@Override
	public void disableMetadata(Collection<String> metadataNames)
	{
		disableDuplicateRules(metadataNames);
		
	}
	
	public List<String> getSObjectDuplicateRuleNames(String sObjectName, boolean includeActive, boolean includeInactive)
	{
		List<String> sObjectRuleNames = new ArrayList<String>();
		
		// Managed rules are included, and the prefix match on "<object>." is case-sensitive;
		// "Account." matches "Account.Dupes" but not "AccountContact.Dupes".
		List<String> allRuleNames = listNames(true);
		for(String ruleName : allRuleNames)
		{
			if(ruleName.startsWith(sObjectName+"."))
			{
				sObjectRuleNames.add(ruleName);
			}
		}
	
		List<String> resultNames = new ArrayList<String>();
		if(sObjectRuleNames.isEmpty())
		{
			return resultNames;
		}
		
		List<DuplicateRule> duplicateRules = findRecords(sObjectRuleNames);
		for(DuplicateRule rule : duplicateRules)
		{
			boolean isActive = rule.getIsActive();
			// Both flags true returns every matching rule, and both false returns none.
			if((isActive && includeActive) || ((!isActive && includeInactive)))
			{
				resultNames.add(rule.getFullName());
			}
		}
		
		return resultNames;
	}
	
	public List<String> getSObjectActiveDuplicateRuleNames(String sObjectName)
	{
		return getSObjectDuplicateRuleNames(sObjectName, true, false);
	}
	
	public List<String> getSObjectDuplicateRuleNames(String sObjectName)
	{
		return getSObjectDuplicateRuleNames(sObjectName, true, true);
	}
}
