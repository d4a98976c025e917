package com.syrorio.rt.util;

import java.io.IOException;
import java.io.Reader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * A growable character buffer for editing text: append, insert, delete and replace at any
 * position, search, and line terminator clean-up. Lines are separated by '\n' alone.
 * getBuffer() hands out the live array, valid up to length().
 */
public class AgoEditBuffer
{
	/**
	 * Grows by at least doubling (64 to 128, then 256), so repeated appends rarely copy the array.
	 */
	private char[] m_chars = new char[64];
	private int m_length;

	public int length()
	{
		return m_length;
	}

	public char charAt(int index)
	{
		checkRange(index, 1);
		return m_chars[index];
	}

	public void setCharAt(int index, char c)
	{
		checkRange(index, 1);
		m_chars[index] = c;
	}

	/** Cuts the text to the given length, or pads it with NUL chars. */
	public void setLength(int length)
	{
		ensureCapacity(length);
		if (length > m_length)
			java.util.Arrays.fill(m_chars, m_length, length, (char)0);
		m_length = length;
	}

	/** The internal array (no copy); only the first length() chars are text. */
	public char[] getBuffer()
	{
		return m_chars;
	}

	/** A copy of count chars from start. */
	public char[] getChars(int start, int count)
	{
		checkRange(start, count);
		char[] chars = new char[count];
		System.arraycopy(m_chars, start, chars, 0, count);
		return chars;
	}

	/** Copies count chars from start into dest at destoffset. */
	public void getChars(char[] dest, int destoffset, int start, int count)
	{
		checkRange(start, count);
		System.arraycopy(m_chars, start, dest, destoffset, count);
	}

	/** Replaces the whole text; null empties the buffer. */
	public void reset(String text)
	{
		m_length = 0;
		if (text != null)
			append(text);
	}

	public void append(String s)
	{
		munge(m_length, 0, String.valueOf(s));
	}

	public void append(char c)
	{
		insert(m_length, c);
	}

	public void append(int i)
	{
		append(String.valueOf(i));
	}

	public void append(long l)
	{
		append(String.valueOf(l));
	}

	public void append(float f)
	{
		append(String.valueOf(f));
	}

	public void append(double d)
	{
		append(String.valueOf(d));
	}

	public void insert(int pos, char c)
	{
		checkRange(pos, 0);
		makeGap(pos, 1);
		m_chars[pos] = c;
	}

	public void delete(int start, int count)
	{
		checkRange(start, count);
		// Moves the tail down over the deleted chars before the length shrinks.
		System.arraycopy(m_chars, start + count, m_chars, start, m_length - start - count);
		m_length -= count;
	}

	/** Replaces delcount chars at start by s (null inserts nothing); a negative start appends. */
	public void munge(int start, int delcount, String s)
	{
		if (s == null)
			s = "";
		if (start < 0)
			start = m_length;
		// Delete, then open the gap at the same start, so the new text lands where the old began.
		// A start past the end throws in delete before anything changes.
		delete(start, delcount);
		makeGap(start, s.length());
		s.getChars(0, s.length(), m_chars, start);
	}

	/** Replaces delcount chars at start by count chars of chars from offset; a negative start appends. */
	public void munge(int start, int delcount, char[] chars, int offset, int count)
	{
		if (start < 0)
			start = m_length;
		delete(start, delcount);
		makeGap(start, count);
		System.arraycopy(chars, offset, m_chars, start, count);
	}

	/** Replaces every occurrence of from by to. */
	public void replace(String from, String to)
	{
		if (from.length() == 0)
			return;
		int pos = 0;
		while ((pos = indexOf(from, pos, true)) != -1)
		{
			munge(pos, from.length(), to);
			// Steps past the inserted text, so a to that contains from is not matched again;
			// replacing "a" by "aa" ends.
			pos += to.length();
		}
	}

	/** The first position at or after start where s occurs, or -1. */
	public int indexOf(String s, int start, boolean casesensitive)
	{
		// The bound keeps matchesAt inside the text; an empty s matches at start when start <=
		// length.
		for (int i = Math.max(start, 0); i + s.length() <= m_length; i++)
			if (matchesAt(i, s, casesensitive))
				return i;
		return -1;
	}

	/** The last position at or before start where s occurs, or -1. */
	public int lastIndexOf(String s, int start, boolean casesensitive)
	{
		// Begins no later than the last position where s still fits.
		for (int i = Math.min(start, m_length - s.length()); i >= 0; i--)
			if (matchesAt(i, s, casesensitive))
				return i;
		return -1;
	}

	/**
	 * Turns the "\r\n" and lone '\r' line ends among the count chars at start into '\n'.
	 * @return the count of those chars afterwards
	 */
	public int fixLineTerminators(int start, int count)
	{
		checkRange(start, count);
		int end = start + count;
		// Compacts in place: to never passes from, so each char is read before it can be
		// overwritten.
		int to = start;
		for (int from = start; from < end; from++)
		{
			char c = m_chars[from];
			if (c == '\r')
			{
				c = '\n';
				// A '\r' at the end of the range becomes a lone break, even if a '\n' follows just
				// past the range.
				if (from + 1 < end && m_chars[from + 1] == '\n')
					from++;
			}
			m_chars[to++] = c;
		}
		// Drops the chars left behind by compaction. "a\r\nb\rc" (6 chars) becomes "a\nb\nc", 1
		// char is deleted and 5 is returned.
		delete(to, end - to);
		return to - start;
	}

	/**
	 * Inserts everything the reader gives at pos, with its line ends made '\n'.
	 * @return the count of chars inserted
	 */
	public int insertFromReader(Reader reader, int pos) throws IOException
	{
		checkRange(pos, 0);
		char[] chunk = new char[4096];
		int at = pos;
		int got;
		while ((got = reader.read(chunk)) != -1)
		{
			munge(at, 0, chunk, 0, got);
			at += got;
		}
		// Line ends are fixed once over the whole inserted range, so a "\r\n" split across two
		// 4096-char chunks still becomes one '\n'.
		return fixLineTerminators(pos, at - pos);
	}

	/**
	 * An iterator over the text. A live one follows the buffer as it is edited; otherwise
	 * it iterates a copy of the current text.
	 */
	public CharacterIterator getCharacterIterator(boolean live)
	{
		if (!live)
			return new StringCharacterIterator(toString());
		return new LiveIterator();
	}

	public String toString()
	{
		return new String(m_chars, 0, m_length);
	}

	private boolean matchesAt(int pos, String s, boolean casesensitive)
	{
		int n = s.length();
		for (int i = 0; i < n; i++)
		{
			char a = m_chars[pos + i];
			char b = s.charAt(i);
			// Without case, chars match when either their upper case or their lower case forms are
			// equal.
			if (a != b && (casesensitive
					|| (Character.toUpperCase(a) != Character.toUpperCase(b)
						&& Character.toLowerCase(a) != Character.toLowerCase(b))))
				return false;
		}
		return true;
	}

	/** Opens count chars of room at pos, moving the rest of the text up. */
	private void makeGap(int pos, int count)
	{
		// Capacity comes first because the arraycopy writes up to m_length + count.
		ensureCapacity(m_length + count);
		System.arraycopy(m_chars, pos, m_chars, pos + count, m_length - pos);
		m_length += count;
	}

	private void ensureCapacity(int size)
	{
		if (size > m_chars.length)
			m_chars = java.util.Arrays.copyOf(m_chars, Math.max(size, m_chars.length * 2));
	}

	private void checkRange(int start, int count)
	{
		// A count of 0 at start == length passes, which insert and append at the end rely on.
		if (start < 0 || count < 0 || start + count > m_length)
			throw new StringIndexOutOfBoundsException("range [" + start + ", " + (start + count)
				+ ") outside [0, " + m_length + ")");
	}

	/** A CharacterIterator that reads the buffer as it is now, whatever edits were made since. */
	private final class LiveIterator implements CharacterIterator
	{
		/**
		 * Edits do not move it; after a delete before it, it stands on later text.
		 */
		private int m_pos;

		public char first()
		{
			m_pos = 0;
			return current();
		}

		public char last()
		{
			// On empty text this leaves index 0, and current() gives DONE.
			m_pos = m_length == 0 ? 0 : m_length - 1;
			return current();
		}

		public char current()
		{
			return m_pos >= 0 && m_pos < m_length ? m_chars[m_pos] : DONE;
		}

		public char next()
		{
			// Stops at m_length, the end index, where current() gives DONE.
			if (m_pos < m_length)
				m_pos++;
			return current();
		}

		public char previous()
		{
			if (m_pos == 0)
				return DONE;
			m_pos--;
			return current();
		}

		public char setIndex(int position)
		{
			// m_length itself is allowed, as the end index.
			if (position < 0 || position > m_length)
				throw new IllegalArgumentException("Invalid index " + position);
			m_pos = position;
			return current();
		}

		public int getBeginIndex()
		{
			return 0;
		}

		public int getEndIndex()
		{
			return m_length;
		}

		public int getIndex()
		{
			return m_pos;
		}

		public Object clone()
		{
			LiveIterator copy = new LiveIterator();
			copy.m_pos = m_pos;
			return copy;
		}
	}
}
