package com.syrorio.rt.util;

import java.io.ByteArrayInputStream;

/**
 * An input stream over bytes: an array or what was written to a ByteBufferOutputStream.
 */
public class ByteBufferInputStream extends ByteArrayInputStream
{
	/**
	 * ByteArrayInputStream reads the array in place; it does not copy it.
	 */
	public ByteBufferInputStream(byte[] bytes)
	{
		super(bytes);
	}

	/** Reads the bytes written to out so far. */
	public ByteBufferInputStream(ByteBufferOutputStream out)
	{
		super(out.toByteArray());
	}
}
