package com.syrorio.rt.textedit;

import java.io.OutputStream;

/**
 * Output stream that drops every byte written to it.
 */
class PvNullOutputStream extends OutputStream
{
	public void write(int b)
	{
	}

	/**
	 * Overridden so bulk writes return at once instead of going byte by byte.
	 */
	public void write(byte[] bytes, int off, int len)
	{
	}
}
