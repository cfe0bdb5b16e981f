package com.zalroro.sfdc.extract.transform;

/*
 * Defines Transformers that transform or obfuscate column data
 */
public interface ITransformer {
	/**
	 * Returns the value to write for one column of one row; may return null.
	 */
	public String transform(String table,String schema,int rownum,String column,String data);
}
