package com.zalroro.sfdc.extract.transform;

import org.apache.commons.lang3.StringUtils;

/*
 * A transformer that asterisk masks every character within a data element
 */
public class AsteriskMasker implements ITransformer {

	@Override
	public String transform(String table,String schema,int rownum,String column,String data) {
		// Null, empty and whitespace-only values pass through unchanged, so blanks stay blank.
		if (StringUtils.isBlank(data))
			return data;
		// Keeps the input length, e.g. "abc" becomes "***".
		return StringUtils.repeat("*", data.length());
	}

}
