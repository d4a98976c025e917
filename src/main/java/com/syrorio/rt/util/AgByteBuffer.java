package com.syrorio.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A growable byte buffer: bytes are written at the end and read from the front, in order.
 * reset() empties it for reuse.
 */
public class AgByteBuffer extends ByteArrayOutputStream
{
	/**
	 * Index in buf of the next byte to read. read() never moves it past count.
	 */
	private int m_readPos;

	public AgByteBuffer()
	{
	}

	public AgByteBuffer(int size)
	{
		super(size);
	}

	/** A buffer holding everything the stream gives (the stream is not closed). */
	public AgByteBuffer(InputStream in) throws IOException
	{
		// Grows the buffer through the inherited write methods.
		in.transferTo(this);
	}

	/** The next byte not read yet, or -1 when all were read. */
	public synchronized int read()
	{
		// The mask gives bytes from 0x80 up as 128..255, keeping -1 free for the end.
		return m_readPos < count ? buf[m_readPos++] & 0xff : -1;
	}

	public synchronized void reset()
	{
		super.reset();
		// Rewinds the read position too. Otherwise reads after reuse would skip the first bytes
		// written.
		m_readPos = 0;
	}
}
