package com.syrorio.rt.util;

import java.io.PrintStream;

/**
 * Shows the bytes passing through a traced stream: as text, or as a hex dump with offsets,
 * each line headed by a label. At most maxLen bytes are shown (0: no limit).
 */
public class AgByteFormatter
{
	private final PrintStream m_out;
	private final int m_maxLen;
	private long m_offset;
	private long m_shown;
	private final boolean m_hex;
	private final String m_label;

	public AgByteFormatter(PrintStream out, int maxLen, int offset, boolean hex, String label)
	{
		m_out = out;
		m_maxLen = maxLen;
		m_offset = offset;
		m_hex = hex;
		m_label = label;
	}

	/** Shows len bytes of b from off. */
	public synchronized void format(byte[] b, int off, int len)
	{
		// Clamps to what is left of the limit. Once maxLen bytes are shown, len is 0, nothing
		// prints and the offset stops advancing.
		if (m_maxLen > 0)
			len = (int) Math.max(0, Math.min(len, m_maxLen - m_shown));
		StringBuilder sb = new StringBuilder();
		// In text mode the step is len, so each call prints one line. A len of 0 prints nothing.
		for (int i = 0; i < len; i += m_hex ? 16 : len)
		{
			int n = m_hex ? Math.min(16, len - i) : len;
			sb.append(m_label).append(' ');
			if (m_hex)
			{
				// Stream offset of the line: the second line of a dump starts "00000010".
				sb.append(String.format("%08x ", m_offset + i));
				for (int j = 0; j < 16; j++)
					sb.append(j < n ? String.format(" %02x", b[off + i + j] & 0xff) : "   ");
				sb.append("  ");
			}
			for (int j = 0; j < n; j++)
			{
				char c = (char) (b[off + i + j] & 0xff);
				// Bytes outside 32..126 show as '.'. Newline and tab pass through in text mode
				// only.
				sb.append((c >= 32 && c < 127) || (!m_hex && (c == '\n' || c == '\t')) ? c : '.');
			}
			m_out.println(sb);
			sb.setLength(0);
		}
		m_offset += len;
		m_shown += len;
	}
}
