package com.zalroro.sfdc.extract.transform;

import org.apache.commons.lang3.StringUtils;

/*
 * A transformer that scrambles a filename but keeps everything from its last .
 */
public class FilenameScrambler implements ITransformer {
	@Override
	public String transform(String table,String schema,int rownum,String column,String data) {
		if (StringUtils.isBlank(data))
			return data;
		int idx = data.lastIndexOf(".");
		// Names without a dot are returned unscrambled.
		if (idx < 0)
			return data;
		String scram = new CharacterScrambler().transform(table,schema,rownum,column,data);
		// The scrambler emits one char per input char, so idx still marks the extension: "ab1.txt"
		// keeps ".txt".
		return scram.substring(0,idx) + data.substring(idx);
	}
}
