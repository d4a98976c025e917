/*
 * Checks that NewlineEnumeration splits on both CRLF and LF, keeps an empty line between two
 * breaks but adds none after a final break, and reports whether the current line ended in a break.
 */
package com.syrorio.des.impl.desutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NewlineEnumerationTest
{
	@Test
	public void splitsOnEachKindOfLineBreak()
	{
		// Gives four lines, a, bc, an empty line and d; the trailing LF adds no fifth.
		NewlineEnumeration e = new NewlineEnumeration("a\r\nbc\n\nd\n");
		assertEquals(4, e.getLineCount());
		ArrayList lines = new ArrayList();
		while (e.hasMoreLines())
			lines.add(e.nextLine());
		assertEquals(Arrays.asList("a", "bc", "", "d"), lines);

		NewlineEnumeration last = new NewlineEnumeration("x\ny");
		last.nextLine();
		assertTrue(last.currentLineHasNewline());
		last.nextLine();
		// y is the last line and has no break after it.
		assertFalse(last.currentLineHasNewline());
		assertFalse(new NewlineEnumeration("").hasMoreElements());
	}
}
