package com.syrorio.rt.util;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A growable character buffer filled as a Writer, whose content can be written out whole
 * or in consecutive chunks.
 */
public class CharBuffer extends CharArrayWriter
{
	private int m_chunkPos;

	/**
	 * Writes at most count chars from where the previous chunk stopped.
	 * @return the count written, 0 once everything was written
	 */
	public synchronized int writeTo(Writer out, int count) throws IOException
	{
		// Clamped to what is left. For example, count 100 at position 90 of 120 chars writes 30;
		// at the end it writes 0.
		count = Math.min(count, this.count - m_chunkPos);
		out.write(buf, m_chunkPos, count);
		m_chunkPos += count;
		return count;
	}
}
