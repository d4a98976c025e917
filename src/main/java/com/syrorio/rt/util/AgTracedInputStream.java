package com.syrorio.rt.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that shows every byte read through a byte formatter (request tracing).
 */
public class AgTracedInputStream extends FilterInputStream
{
	private AgByteFormatter m_formatter;

	public AgTracedInputStream(InputStream in, AgByteFormatter formatter)
	{
		super(in);
		m_formatter = formatter;
	}

	public int read() throws IOException
	{
		int b = in.read();
		if (b != -1)
			m_formatter.format(new byte[] { (byte) b }, 0, 1);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = in.read(b, off, len);
		// Only bytes actually read are shown; end of stream (-1) and empty reads are not.
		if (n > 0)
			m_formatter.format(b, off, n);
		return n;
	}
}
