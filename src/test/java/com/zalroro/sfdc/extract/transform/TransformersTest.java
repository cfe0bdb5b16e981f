/*
 * Checks the column transformers through their shared transform call, with every argument fixed
 * except the data. The transformers cover masking, nulling, and two scramblers that keep each
 * character's class and the overall shape of the text.
 */
package com.zalroro.sfdc.extract.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransformersTest {

	private String apply(ITransformer transformer, String data) {
		return transformer.transform("Account", "public", 1, "Name", data);
	}

	@Test
	void transformersMaskScrambleAndClearColumnData() {
		assertEquals("*****", apply(new AsteriskMasker(), "Acme!"));
		// Whitespace is left as it is rather than masked.
		assertEquals(" ", apply(new AsteriskMasker(), " "));
		assertNull(apply(new NullTransformer(), "Acme"));

		String source = "Acme Corp 1234-Xy";
		String scrambled = apply(new CharacterScrambler(), source);
		// The pattern fixes the shape: capitals stay capitals, lower case stays lower case, digits
		// stay digits, and spaces and the hyphen stay in place.
		assertTrue(scrambled.matches("[A-Z][a-z]{3} [A-Z][a-z]{3} [0-9]{4}-[A-Z][a-z]"), scrambled);

		String name = apply(new FilenameScrambler(), "report2024.final.pdf");
		// Letters and digits are scrambled in each dot-separated part except the final extension,
		// which is kept as it is.
		assertTrue(name.matches("[a-z]{6}[0-9]{4}\\.[a-z]{5}\\.pdf"), name);
		assertEquals("README", apply(new FilenameScrambler(), "README"));
	}

	@Test
	void scramblerChangesLettersOutsideAscii() {
		// Sixteen copies of one non-ASCII letter make an unchanged result a clear failure, and the
		// last check shows that letters are replaced by letters.
		String source = "ああああああああああああああああ";
		String scrambled = apply(new CharacterScrambler(), source);
		assertEquals(source.length(), scrambled.length());
		assertNotEquals(source, scrambled);
		assertTrue(scrambled.chars().allMatch(Character::isAlphabetic), scrambled);
	}
}
