/*
 * Holds one combo box entry for an existing credential: a display name, a description, an
 * identifier and the owning credentials.
 */
package com.zalroro.sfdc.connect.credentials;

class ExistingCredentialItem
{
	private String displayName;
	private String description;
	private String identifier;
	final ScratchOrgCredentials owner;
	
	public ExistingCredentialItem(ScratchOrgCredentials owner)
	{
		this.owner = owner;
	}

	public String getDisplayName() 
	{
		return displayName;
	}
	
	public void setDisplayName(String displayName) 
	{
		this.displayName = displayName;
	}
	
	public String getDescription() 
	{
		return description;
	}
	
	public void setDescription(String description) 
	{
		this.description = description;
	}

	public String getIdentifier() 
	{
		return identifier;
	}

	public void setIdentifier(String identifier) 
	{
		this.identifier = identifier;
	}
	
	/**
	 * A Swing combo box shows each entry with toString, so the display name is what users see; a
	 * null name shows as empty.
	 */
	@Override
	public String toString() 
	{
		return getDisplayName();
	}
}
