package com.zalroro.sfdc.extract.transform;

/*
 * A transformer that sets every element to null
 */
public class NullTransformer implements ITransformer {
	@Override
	public String transform(String table,String schema,int rownum,String column,String data) {
		// Ignores every argument, so the column is always written as null.
		return null;
	}
}
