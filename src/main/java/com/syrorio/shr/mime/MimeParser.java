package com.syrorio.shr.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads MIME header blocks (as in HTTP requests) from a stream: a first line, then
 * "Name: value" lines (continued by lines starting with a space or tab) up to an empty line.
 * Lines end with CRLF or LF and are read as ISO-8859-1. Empty lines before the first line are
 * skipped. With echo set, each line read is printed on System.out.
 */
public class MimeParser
{
	private InputStream m_in;
	private MimeParserFactory m_factory;
	private boolean m_echo;

	public MimeParser(InputStream in, MimeParserFactory factory, boolean echo)
	{
		m_in = in;
		m_factory = factory;
		m_echo = echo;
	}

	/**
	 * The stream, positioned after the last header block parsed.
	 */
	public InputStream getInputStream()
	{
		return m_in;
	}

	/**
	 * Parses the next header block into a new holder of the factory and returns that holder.
	 */
	public MimeHeaderHolder parse() throws MimeParserException, IOException
	{
		// A new holder for each block, made before reading, so even the end of input returns one.
		MimeHeaderHolder holder = m_factory.createHeaderHolder(this);
		String line;
		do
		{
			line = readLine();
		}
		while (line != null && line.length() == 0);
		// At the end of input the holder gets null and is returned without headers or
		// notifyEndParsing.
		holder.notifyFirstLine(line);
		if (line == null)
			return holder;

		String header = null;
		// The block ends at an empty line or at the end of input; notifyEndParsing is called in
		// both cases.
		while ((line = readLine()) != null && line.length() > 0)
		{
			// A folded line joins the previous header with one space. Example: "X: a" then "\t b"
			// gives X = "a b".
			if (line.charAt(0) == ' ' || line.charAt(0) == '\t')
			{
				if (header == null)
					throw new MimeParserException("Continuation line without a header: " + line);
				header += " " + line.trim();
				continue;
			}
			// A header is sent only when the next header or the block's end shows that no more
			// continuation lines follow.
			if (header != null)
				notifyHeader(holder, header);
			header = line;
		}
		if (header != null)
			notifyHeader(holder, header);
		holder.notifyEndParsing(this);
		return holder;
	}

	private void notifyHeader(MimeHeaderHolder holder, String header) throws MimeParserException
	{
		int idx = header.indexOf(':');
		// Rejects a line without ':' and one starting with ':' (empty name).
		if (idx <= 0)
			throw new MimeParserException("Malformed header: " + header);
		holder.notifyHeader(header.substring(0, idx).trim(), header.substring(idx + 1).trim());
	}

	/**
	 * The next line without its end of line, or null at the end of the input.
	 */
	private String readLine() throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		// Bytes are read one at a time, so nothing past the empty line is taken and the body stays
		// in the stream for getInputStream().
		while ((c = m_in.read()) != -1 && c != '\n')
			buf.write(c);
		// A last line without '\n' is still returned; null means nothing at all was left.
		if (c == -1 && buf.size() == 0)
			return null;
		String line = buf.toString("ISO-8859-1");
		// Only one trailing CR is removed; a CR elsewhere stays in the line.
		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);
		if (m_echo)
			System.out.println(line);
		return line;
	}
}
