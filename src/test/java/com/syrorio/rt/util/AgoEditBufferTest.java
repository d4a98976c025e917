package com.syrorio.rt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.text.CharacterIterator;

import org.junit.Test;

/**
 * Edits of the text editor's buffer: replacing across lines, line ends, search, and undo of
 * edits through an undo chain.
 */
public class AgoEditBufferTest
{
	private static AgoEditBuffer buffer(String text)
	{
		AgoEditBuffer eb = new AgoEditBuffer();
		eb.reset(text);
		return eb;
	}

	/** The text of line n (from 0), found through the '\n' separators as the editor does. */
	private static String line(AgoEditBuffer eb, int n)
	{
		int start = 0;
		for (int i = 0; i < n; i++)
			start = eb.indexOf("\n", start, true) + 1;
		int end = eb.indexOf("\n", start, true);
		if (end == -1)
			end = eb.length();
		return new String(eb.getChars(start, end - start));
	}

	@Test
	public void deleteAndInsertAcrossLines()
	{
		AgoEditBuffer eb = buffer("first\nsecond\nthird");

		// Delete from inside line 0 to inside line 2: the lines join.
		eb.delete(3, 12);
		// delete(3, 12) removes 12 chars from index 3, "st\nsecond\nth", which leaves "fir" and
		// "ird".
		assertEquals("firird", eb.toString());

		// Insert text holding a line break in the middle.
		eb.munge(3, 0, "st\nsecond\nth");
		assertEquals("first\nsecond\nthird", eb.toString());
		assertEquals("second", line(eb, 1));
		assertEquals("third", line(eb, 2));

		// Replace a selection spanning a line break by one typed char.
		eb.delete(4, 3);
		// delete(4, 3) removed "t\ns" and joined the first two lines; the '-' goes where they met.
		eb.insert(4, '-');
		assertEquals("firs-econd\nthird", eb.toString());
		// The line break moved from index 5 to 10 as the edits shifted it.
		assertEquals('\n', eb.charAt(10));
	}

	@Test
	public void lineTerminatorsBecomeNewlines()
	{
		AgoEditBuffer eb = buffer("a|b");
		eb.munge(1, 1, "\r\nx\ry\r\n");
		int count = eb.fixLineTerminators(1, 7);
		// The count is the range's new length: 7 chars become 5 once each \r\n is a single \n.
		assertEquals(5, count);
		assertEquals("a\nx\ny\nb", eb.toString());
		assertEquals("y", line(eb, 2));
	}

	@Test
	public void readerInsertIsNormalised() throws Exception
	{
		AgoEditBuffer eb = buffer("end");
		int got = eb.insertFromReader(new StringReader("one\r\ntwo\r\n"), 0);
		// The count is taken after normalising: the reader gave 10 chars, and "one\ntwo\n" is 8.
		assertEquals(8, got);
		assertEquals("one\ntwo\nend", eb.toString());
	}

	@Test
	public void searchBothWays()
	{
		AgoEditBuffer eb = buffer("Foo foo\nFOO");
		// A last argument of true matches case. From 1, "foo" is first at 4 either way. Ignoring
		// case, a backward search also matches "FOO" at 8.
		assertEquals(4, eb.indexOf("foo", 1, true));
		assertEquals(4, eb.indexOf("FOO", 1, false));
		assertEquals(8, eb.lastIndexOf("foo", eb.length(), false));
		// Searching back from 7 with case matched misses "FOO" at 8 and finds nothing else.
		assertEquals(-1, eb.lastIndexOf("FOO", 7, true));
		assertEquals(0, eb.lastIndexOf("Foo", 3, true));
	}

	@Test
	public void liveIteratorFollowsEdits()
	{
		AgoEditBuffer eb = buffer("ab");
		CharacterIterator it = eb.getCharacterIterator(true);
		eb.append("cd");
		// The live iterator sees the append without being fetched again.
		assertEquals(4, it.getEndIndex());
		assertEquals('d', it.last());
		eb.delete(0, 4);
		// On empty text first() returns DONE.
		assertEquals(CharacterIterator.DONE, it.first());
	}

	/** An edit of the buffer that can be undone: replaces a range by a text. */
	private static final class Replace implements Undoable
	{
		private final AgoEditBuffer m_eb;
		private final int m_start;
		private String m_old;
		private String m_new;

		/**
		 * Copies the count chars at start before doIt changes them, so undo can put them back.
		 */
		Replace(AgoEditBuffer eb, int start, int count, String text)
		{
			m_eb = eb;
			m_start = start;
			m_old = new String(eb.getChars(start, count));
			m_new = text;
		}

		public void doIt()
		{
			m_eb.munge(m_start, m_old.length(), m_new);
		}

		public void undo()
		{
			// Undo removes the new text's length. doIt and undo only reverse each other if nothing
			// else edits the buffer in between.
			m_eb.munge(m_start, m_new.length(), m_old);
		}

		public void redo()
		{
			doIt();
		}

		public boolean combine(Undoable u)
		{
			// Never merges with a neighbouring edit, so each Replace is its own undo step.
			return false;
		}

		public void recycle()
		{
		}
	}

	@Test
	public void undoAndRedoEdits() throws Exception
	{
		AgoEditBuffer eb = buffer("line one\nline two");
		UndoChain chain = new UndoChain(null);

		// Replaces "one\nline" (8 chars from index 5), so the buffer gains a line.
		chain.doIt(new Replace(eb, 5, 8, "1\nline 2\nline"));
		chain.doIt(new Replace(eb, 0, 0, "> "));
		assertEquals("> line 1\nline 2\nline two", eb.toString());

		chain.undo();
		chain.undo();
		assertEquals("line one\nline two", eb.toString());
		assertFalse(chain.canUndo());
		assertTrue(chain.canRedo());

		chain.redo();
		assertEquals("line 1\nline 2\nline two", eb.toString());

		// A new edit drops what is left to redo.
		chain.doIt(new Replace(eb, eb.length() - 3, 3, "2b"));
		assertFalse(chain.canRedo());
		// The last 3 chars, "two", were replaced in the third line.
		assertEquals("line 2b", line(eb, 2));
	}
}
