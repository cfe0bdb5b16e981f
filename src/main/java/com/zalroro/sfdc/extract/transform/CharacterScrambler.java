/*
 * Replaces each character of a value with a random one of its kind, keeping punctuation and
 * spaces, and emits one character per input character so the lengths match.
 */
package com.zalroro.sfdc.extract.transform;

import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/*
 * A transformer that scrambles alphanumeric characters
 */
public class CharacterScrambler implements ITransformer {
	/**
	 * Seeded from the clock once when the class loads and shared by every instance, so results
	 * differ between runs.
	 */
	private static final Random rand = new Random(new Date().getTime());
	
	@Override
	public String transform(String table,String schema,int rownum,String column,String data) {
		if (StringUtils.isBlank(data))
			return data;
		StringBuffer b = new StringBuffer();
		char[] c = data.toCharArray();
		for(int i=0;i<c.length;i++) {
			char c1 = c[i];
			int cp = Character.codePointAt(c, i);
			switch (Character.getType(c1)) {
			case Character.DECIMAL_DIGIT_NUMBER:
				b.append((char)(48 + rand.nextInt(10)));
				break;
			case Character.UPPERCASE_LETTER:
				b.append((char)(65 + rand.nextInt(26)));
				break;
			case Character.LOWERCASE_LETTER:
				b.append((char)(97 + rand.nextInt(26)));
				break;
			default:
				// try for UTF codes
				if (Character.isAlphabetic(cp)) {
					// A shift of -9 to +9 code points; a zero shift keeps the character.
					int ncp = cp + (0 == rand.nextInt(2) ? 1 : -1) * rand.nextInt(10);
					if (Character.isAlphabetic(ncp))
						b.append((char)ncp);
					else
						b.append(c1);
				}
				else
					b.append(c1);
			}
		}
		return b.toString();
	}
}
