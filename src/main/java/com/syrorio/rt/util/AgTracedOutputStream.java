package com.syrorio.rt.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that shows every byte written through a byte formatter (reply tracing).
 */
public class AgTracedOutputStream extends FilterOutputStream
{
	private AgByteFormatter m_formatter;

	public AgTracedOutputStream(OutputStream out, AgByteFormatter formatter)
	{
		super(out);
		m_formatter = formatter;
	}

	public void write(int b) throws IOException
	{
		out.write(b);
		m_formatter.format(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		// Bytes are shown only after the write succeeded, so a failed write is not traced.
		m_formatter.format(b, off, len);
	}
}
