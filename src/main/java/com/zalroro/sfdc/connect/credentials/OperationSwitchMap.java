/*
 * Gives each Operation constant a fixed case number in a table indexed by its ordinal. The numbers
 * follow the order written below, not declaration order: REFRESH, the eighth constant, has ordinal
 * 7, so OperationSwitchMap[7] is 1, while CLONE, ordinal 0, gets 2. Each slot is set in its own
 * try block, so a constant missing at run time raises NoSuchFieldError, which is swallowed and
 * leaves that slot at 0.
 */
package com.zalroro.sfdc.connect.credentials;

//=============================================================================
/**
 * SwitchMap synthesized by compiler for the operation type
 */
//=============================================================================
class OperationSwitchMap
{
	static final int[] OperationSwitchMap;

    static 
	{
		// One slot per Operation constant, nine here, so every ordinal is a valid index.
		OperationSwitchMap = new int[Operation.values().length];

		try 
		{
	        OperationSwitchMap[Operation.REFRESH.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }

        try 
		{
        	OperationSwitchMap[Operation.CLONE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }

        try                                                 
		{
        	OperationSwitchMap[Operation.CREATE.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }

        try                                                 
		{
        	OperationSwitchMap[Operation.DELETE.ordinal()] = 4;
		} catch (NoSuchFieldError ex) { }

        try                                                 
		{
        	OperationSwitchMap[Operation.EDIT.ordinal()] = 5;
		} catch (NoSuchFieldError ex) { }

        try                                                 
		{
        	OperationSwitchMap[Operation.EXIST.ordinal()] = 6;
		} catch (NoSuchFieldError ex) { }
        
        try                                                 
		{
        	OperationSwitchMap[Operation.LIST.ordinal()] = 7;
		} catch (NoSuchFieldError ex) { }
        
        try                                                 
		{
        	OperationSwitchMap[Operation.PARSE.ordinal()] = 8;
		} catch (NoSuchFieldError ex) { }
        
        try                                                 
		{
        	// VIEW is both last declared and last numbered: ordinal 8 maps to 9.
        	OperationSwitchMap[Operation.VIEW.ordinal()] = 9;
		} catch (NoSuchFieldError ex) { }
    } 
}
