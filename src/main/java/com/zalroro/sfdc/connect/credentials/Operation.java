/*
 * Lists the CLI operations, each holding a verb and an "-ing" label for display.
 */
package com.zalroro.sfdc.connect.credentials;

//=============================================================================
/**
 * CLI Operations
 */
//=============================================================================
public enum Operation
{
	CLONE 	("Clone",	 "Cloning"), 
	CREATE	("Create", 	 "Creating"), 
	DELETE	("Delete", 	 "Deleting"), 
	EDIT	("Edit",	 "Editing"),
	/**
	 * The second text here is "Existence Check", not an "-ing" form.
	 */
	EXIST	("Exist",	 "Existence Check"),
	LIST	("List",	 "Listing"),
	PARSE	("Parse", 	 "Parsing"),
	REFRESH	("Refresh",  "Refreshing"),
	VIEW	("View", 	 "Viewing");
	
	private final String verb;
	private final String participle;
	
	public String getVerb()
	{
		return verb;
	}
	
	/**
	 * Returns the second constructor argument, which is stored in the participle field.
	 */
	public String getGerund()
	{
		return participle;
	}
	
	Operation(String p_verb, String p_participle)
	{
		verb = p_verb;
		participle = p_participle;
	}
}
