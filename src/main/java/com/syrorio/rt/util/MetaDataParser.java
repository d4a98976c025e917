package com.syrorio.rt.util;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Reads metadata trees (AgMetaData) from files, streams, resources and URLs. Every metadata file
 * and upload (.dbl, .meta, .mdb, server replies) uses this one UTF-8 text format:
 * <pre>
 *   Name = value           a named value of the enclosing node
 *   Type { ... }           a child node of that type; "{ ... }" alone is an untyped child
 *   # comment              up to the end of the line
 *   and a line  @Type      gives the enclosing node its own type (at the top: the root's)
 * </pre>
 * The top level of a file is the root node itself. Values:
 * <pre>
 *   "text"                 escapes: \" \\ \n \r \t, and backslash-u with four hex digits
 *   12   12L               int, long
 *   true  false            boolean
 *   rgb(255, 128, 0)       color
 *   bytes(SGVsbG8=)        binary, base64
 *   ["a", "b"]  [1, 2]     text list, int list ([] is an empty text list)
 * </pre>
 * Names and types are bare words (no blanks and none of = { } [ ] ( ) , " # @) or quoted
 * text. Example (lb.dbl): <code>Registry = 54891</code> then <code>Dispatcher { Name = "dp1" }</code>.
 */
public class MetaDataParser
{
	/**
	 * Characters that end a bare word; a name holding any of them must be quoted.
	 */
	private static final String SPECIALS = "={}[](),\"#@";

	private final String m_text;
	private int m_pos;
	/**
	 * Starts at 1. Each newline passed by skipSpace, readQuoted or countLines adds one, so the
	 * messages point at the right line.
	 */
	private int m_line = 1;

	private MetaDataParser(String text)
	{
		m_text = text;
	}

	// ---- entry points ----

	public static AgMetaData fromStream(InputStream in) throws IOException, MalformedMetaDataException
	{
		return parse(in, new AgMetaData(), null);
	}

	/** Like fromStream, but null instead of an exception. */
	public static AgMetaData fromStreamNE(InputStream in)
	{
		// Any failure, reading as well as format, gives null.
		try
		{
			return fromStream(in);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static AgMetaData fromFile(String fileName) throws IOException, MalformedMetaDataException
	{
		return readFile(fileName, new AgMetaData(), null);
	}

	/**
	 * Reads the file into meta (a new node when null) in the given charset (UTF-8 when null). Text
	 * not in the metadata format gives null with nullIfMalformed, else an AgoException whose
	 * parent is the MalformedMetaDataException.
	 */
	public static AgMetaData fromFile(String fileName, AgMetaData meta, String charset,
		boolean nullIfMalformed) throws IOException, AgoException
	{
		try
		{
			return readFile(fileName, (meta == null) ? new AgMetaData() : meta, charset);
		}
		catch (MalformedMetaDataException e)
		{
			if (nullIfMalformed)
				return null;
			// The MalformedMetaDataException becomes the parent of the AgoException.
			throw new AgoException(e, e.getMessage());
		}
	}

	private static AgMetaData readFile(String fileName, AgMetaData meta, String charset)
		throws IOException, MalformedMetaDataException
	{
		InputStream in = new FileInputStream(fileName);
		try
		{
			return parse(in, meta, charset);
		}
		catch (MalformedMetaDataException e)
		{
			throw new MalformedMetaDataException(fileName + ", " + e.getMessage());
		}
		finally
		{
			in.close();
		}
	}

	/** Reads a data resource of the resource manager's bundle, e.g. ColorPicker.mdb. */
	public static AgMetaData fromResource(AgoRsrcMgr rsrc, String name)
		throws IOException, MalformedMetaDataException
	{
		InputStream in = rsrc.getRsrcDataStream(name);
		// A missing resource is reported as FileNotFoundException naming it.
		if (in == null)
			throw new FileNotFoundException(name);
		try
		{
			return fromStream(in);
		}
		finally
		{
			in.close();
		}
	}

	public static AgMetaData fromURL(URL url) throws IOException, AgoException, MalformedMetaDataException
	{
		return fromURL(url, new AgMetaData());
	}

	/** GETs the URL and reads the reply into meta: its values and children are added to meta. */
	public static AgMetaData fromURL(URL url, AgMetaData meta)
		throws IOException, AgoException, MalformedMetaDataException
	{
		// asChild false: the reply's values and children are merged into meta itself.
		return (AgMetaData) fromURLWithInfo(url, meta, null, false)[0];
	}

	/** {meta, Last-Modified header of the reply}. */
	public static Object[] fromURLWithDate(URL url) throws IOException, AgoException, MalformedMetaDataException
	{
		return fromURLWithInfo(url, null, null);
	}

	/**
	 * GETs the URL, sending If-Modified-Since: modifiedSince when that is given, and returns
	 * {meta, Last-Modified, Content-Type} of the reply. meta is the reply's top level, a new node
	 * that is added as the last child of the given meta when that is not null; it is null when the
	 * server answers 304 Not Modified.
	 */
	public static Object[] fromURLWithInfo(URL url, AgMetaData meta, String modifiedSince)
		throws IOException, AgoException, MalformedMetaDataException
	{
		return fromURLWithInfo(url, meta, modifiedSince, true);
	}

	private static Object[] fromURLWithInfo(URL url, AgMetaData meta, String modifiedSince, boolean asChild)
		throws IOException, AgoException, MalformedMetaDataException
	{
		URLConnection conn = url.openConnection();
		if (modifiedSince != null)
			conn.setRequestProperty("If-Modified-Since", modifiedSince);
		conn.connect();
		// 304 is only looked for when If-Modified-Since was sent; the date sent is handed back so
		// callers can keep it.
		if (modifiedSince != null && AgoURLHelper.getStatus(conn) == 304)
			return new Object[] { null, modifiedSince, conn.getContentType() };
		InputStream in = conn.getInputStream();
		try
		{
			AgoURLHelper.checkForServerError(url, conn, in, null, 24);
			// Three cases: no meta gives a new node, asChild a new last child of meta, otherwise
			// meta itself.
			meta = parse(in, (meta == null) ? new AgMetaData() : asChild ? meta.addChild() : meta, null);
		}
		catch (MalformedMetaDataException e)
		{
			throw new MalformedMetaDataException(url + ", " + e.getMessage());
		}
		finally
		{
			in.close();
		}
		return new Object[] { meta, conn.getHeaderField("Last-Modified"), conn.getContentType() };
	}

	// ---- parsing ----

	private static AgMetaData parse(InputStream in, AgMetaData meta, String charset)
		throws IOException, MalformedMetaDataException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// The whole input is buffered before decoding, so a multi-byte UTF-8 character split
		// across two reads still decodes whole.
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		Charset cs = (charset == null) ? StandardCharsets.UTF_8 : Charset.forName(charset);
		// top true: the end of the text ends the root's body, and a } at this level is an error.
		new MetaDataParser(new String(buf.toByteArray(), cs)).parseBody(meta, true);
		return meta;
	}

	private void parseBody(AgMetaData node, boolean top) throws MalformedMetaDataException
	{
		for (;;)
		{
			int c = skipSpace();
			if (c < 0)
			{
				if (!top)
					throw error("missing }");
				return;
			}
			if (c == '}')
			{
				if (top)
					throw error("} without {");
				m_pos++;
				return;
			}
			if (c == '@')
			{
				m_pos++;
				node.setType(readName());
				continue;
			}
			if (c == '{')
			{
				m_pos++;
				parseBody(node.addChild(), false);
				continue;
			}
			String name = readName();
			c = skipSpace();
			// Consumes the = or {, or whatever stands there; at the end of the text c is -1 and
			// the error below is thrown.
			m_pos++;
			if (c == '{')
			{
				AgMetaData child = node.addChild();
				child.setType(name);
				parseBody(child, false);
			}
			else if (c == '=')
				node.setValue(name, readValue(false));
			else
				throw error("= or { expected after " + name);
		}
	}

	private Object readValue(boolean inList) throws MalformedMetaDataException
	{
		int c = skipSpace();
		if (c == '"')
			return readQuoted();
		// Lists do not nest: inside a list a [ reaches readWord and fails as "unexpected [".
		if (c == '[' && !inList)
			return readList();
		String word = readWord();
		// Only bare words; a quoted "true" stays text.
		if (word.equals("true") || word.equals("false"))
			return Boolean.valueOf(word);
		try
		{
			// rgb, bytes and the L suffix are not read inside a list, so list items are only text
			// or ints.
			if (!inList && (word.equals("rgb") || word.equals("bytes")))
			{
				if (skipSpace() != '(')
					throw error("( expected after " + word);
				// The argument runs to the first ); the text is taken raw, without escapes.
				int end = m_text.indexOf(')', m_pos);
				if (end < 0)
					throw error("missing )");
				// m_pos is still on the ( since skipSpace does not move past it, hence the +1.
				String arg = m_text.substring(m_pos + 1, end);
				// This text bypasses skipSpace, so its line breaks (the ones base64 writes) are
				// counted here; the MIME decoder ignores them.
				countLines(arg);
				m_pos = end + 1;
				if (word.equals("bytes"))
					return Base64.getMimeDecoder().decode(arg);
				// Example: "255, 128, 0" splits into three trimmed numbers. Color rejects values
				// outside 0 to 255 with IllegalArgumentException, caught below.
				String[] rgb = arg.split(",");
				if (rgb.length != 3)
					throw error("rgb needs three numbers");
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
					Integer.parseInt(rgb[2].trim()));
			}
			// "12L" gives Long 12; a lone "L" leaves an empty number and fails as a bad value.
			if (!inList && (word.endsWith("L") || word.endsWith("l")))
				return Long.valueOf(word.substring(0, word.length() - 1));
			return Integer.valueOf(word);
		}
		catch (IllegalArgumentException e)
		{
			throw error("bad value " + word + " (" + e.getMessage() + ")");
		}
	}

	private Object readList() throws MalformedMetaDataException
	{
		m_pos++;
		ArrayList items = new ArrayList();
		while (skipSpace() != ']')
		{
			if (!items.isEmpty())
			{
				// A comma is needed between items; a trailing one, as in [1, ], fails when "]" is
				// read as a value.
				if (m_pos >= m_text.length() || m_text.charAt(m_pos) != ',')
					throw error(", or ] expected");
				m_pos++;
			}
			items.add(readValue(true));
			// Each item must have the first item's class, so ["a", 1] fails at the second item.
			if (items.get(0).getClass() != items.get(items.size() - 1).getClass())
				throw error("a list holds either texts or ints");
		}
		m_pos++;
		// [] gives an empty String[]; ints give an int[].
		if (!items.isEmpty() && items.get(0) instanceof Integer)
		{
			int[] a = new int[items.size()];
			for (int i = 0; i < a.length; i++)
				a[i] = ((Integer) items.get(i)).intValue();
			return a;
		}
		// Booleans pass the class check above but are rejected here, e.g. [true].
		if (!items.isEmpty() && !(items.get(0) instanceof String))
			throw error("a list holds either texts or ints");
		return items.toArray(new String[items.size()]);
	}

	private String readName() throws MalformedMetaDataException
	{
		return (skipSpace() == '"') ? readQuoted() : readWord();
	}

	private String readWord() throws MalformedMetaDataException
	{
		int start = m_pos;
		while (m_pos < m_text.length() && !Character.isWhitespace(m_text.charAt(m_pos))
			&& SPECIALS.indexOf(m_text.charAt(m_pos)) < 0)
			m_pos++;
		// No characters: the next one is special or the text has ended.
		if (start == m_pos)
			throw error((m_pos < m_text.length()) ? "unexpected " + m_text.charAt(m_pos) : "unexpected end");
		return m_text.substring(start, m_pos);
	}

	private String readQuoted() throws MalformedMetaDataException
	{
		StringBuilder sb = new StringBuilder();
		m_pos++;
		for (;;)
		{
			if (m_pos >= m_text.length())
				throw error("missing closing quote");
			char c = m_text.charAt(m_pos++);
			if (c == '"')
				return sb.toString();
			// Line breaks inside quotes are kept in the text and counted.
			if (c == '\n')
				m_line++;
			if (c != '\\')
			{
				sb.append(c);
				continue;
			}
			if (m_pos >= m_text.length())
				throw error("missing closing quote");
			c = m_text.charAt(m_pos++);
			switch (c)
			{
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				try
				{
					// Exactly four hex digits; too few at the end of the text makes substring
					// throw, which is reported as a bad escape.
					sb.append((char) Integer.parseInt(m_text.substring(m_pos, m_pos + 4), 16));
				}
				catch (RuntimeException e)
				{
					throw error("bad \\u escape");
				}
				m_pos += 4;
				break;
			// Any other escaped character stands for itself, e.g. \" and \\.
			default: sb.append(c);
			}
		}
	}

	/** Skips blanks and comments; returns the next character, or -1 at the end. */
	private int skipSpace()
	{
		while (m_pos < m_text.length())
		{
			char c = m_text.charAt(m_pos);
			if (c == '#')
			{
				// Stops before the newline, so the next pass counts it.
				while (m_pos < m_text.length() && m_text.charAt(m_pos) != '\n')
					m_pos++;
			}
			else if (Character.isWhitespace(c))
			{
				if (c == '\n')
					m_line++;
				m_pos++;
			}
			else
				return c;
		}
		return -1;
	}

	private void countLines(String s)
	{
		for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1))
			m_line++;
	}

	private MalformedMetaDataException error(String msg)
	{
		return new MalformedMetaDataException("line " + m_line + ": " + msg);
	}
}
