package com.syrorio.rt.expr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The SQL LIKE rules that queries and filters rest on. */
public class AgLikeTest {

	@Test
	public void wildcardsMatchOneOrAnyRun() {
		assertTrue(AgLike.evaluate("abc", "a_c"));
		// "_" takes exactly one character, so two b's between a and c do not match.
		assertFalse(AgLike.evaluate("abbc", "a_c"));
		assertTrue(AgLike.evaluate("abbbc", "a%c"));
		assertTrue(AgLike.evaluate("axbz", "a%b_"));
		assertTrue(AgLike.evaluate("abcdef", "abc%"));
		assertFalse(AgLike.evaluate("abcdef", "%abc"));
		// A null value matches nothing, not even "%".
		assertFalse(AgLike.evaluate(null, "%"));
	}

	@Test
	public void percentTriesLaterOccurrencesOfTheRun() {
		// the first "b" leaves "cbd" for "_"; only the second one leaves a single character
		assertTrue(AgLike.evaluate("abcbd", "a%b_"));
	}

	@Test
	public void escapeMakesWildcardLiteral() {
		assertTrue(AgLike.evaluate("100%", "100!%", '!'));
		assertFalse(AgLike.evaluate("1000", "100!%", '!'));
		// A trailing escape with nothing after it does not match a plain "a".
		assertFalse(AgLike.evaluate("a", "a!", '!'));
	}
}
