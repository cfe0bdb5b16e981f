/*
 * Builds a table, indexed by each DatabaseType constant's ordinal, that gives the constants case
 * numbers 1 to 8 in the order listed below rather than in declaration order. Each slot is filled
 * inside its own try block, so a constant missing at run time raises NoSuchFieldError, which is
 * swallowed and leaves only that slot at 0. Any DatabaseType constant not listed here also keeps
 * 0, which no listed constant uses.
 */
package com.zalroro.sfdc.connect;

/**
 * A synthetic class synthesized by the compiler to map DatabaseType enum values
 */
class ConnectionTypeSwitchMap 
{
	/**
	 * One slot per DatabaseType constant, sized from values() so that every ordinal is a valid
	 * index.
	 */
	static final int[] ConnectionTypeSwitchMap;

    static 
	{
		ConnectionTypeSwitchMap = new int[DatabaseType.values().length];

		try 
		{
			// For example, SQLServer's slot, at whatever its ordinal is, holds 1.
			ConnectionTypeSwitchMap[DatabaseType.SQLServer.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
        try 
		{
        	ConnectionTypeSwitchMap[DatabaseType.RedShift.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
        try 
		{
        	ConnectionTypeSwitchMap[DatabaseType.MySQL.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }
        try                                              
		{
        	ConnectionTypeSwitchMap[DatabaseType.PostgreSQL.ordinal()] = 4;
		} catch (NoSuchFieldError ex) { }
        try                                                 
		{
        	ConnectionTypeSwitchMap[DatabaseType.Snowflake.ordinal()] = 5;
		} catch (NoSuchFieldError ex) { }
        try                                                    
		{
        	ConnectionTypeSwitchMap[DatabaseType.H2.ordinal()] = 6;
		} catch (NoSuchFieldError ex) { }
        try                                                    
		{
        	ConnectionTypeSwitchMap[DatabaseType.Oracle.ordinal()] = 7;
		} catch (NoSuchFieldError ex) { }
        try                                                    
		{
        	ConnectionTypeSwitchMap[DatabaseType.Unknown.ordinal()] = 8;
		} catch (NoSuchFieldError ex) { }
    } 
}
