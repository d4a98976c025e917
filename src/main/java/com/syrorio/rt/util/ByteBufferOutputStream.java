package com.syrorio.rt.util;

import java.io.OutputStream;

/**
 * An output stream writing into an AgByteBuffer, its own or one given. Closing it leaves
 * the buffer as it is.
 */
public class ByteBufferOutputStream extends OutputStream
{
	/**
	 * The buffer may be shared with the caller. Close is not overridden, so closing the stream
	 * leaves the buffer usable.
	 */
	private final AgByteBuffer m_buffer;

	public ByteBufferOutputStream()
	{
		this(new AgByteBuffer());
	}

	public ByteBufferOutputStream(AgByteBuffer buffer)
	{
		m_buffer = buffer;
	}

	public void write(int b)
	{
		m_buffer.write(b);
	}

	public void write(byte[] b, int off, int len)
	{
		m_buffer.write(b, off, len);
	}

	/** A copy of the bytes written to the buffer. */
	public byte[] toByteArray()
	{
		return m_buffer.toByteArray();
	}
}
