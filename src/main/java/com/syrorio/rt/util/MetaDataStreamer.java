package com.syrorio.rt.util;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writes metadata trees (AgMetaData) in the text format that MetaDataParser reads (see there).
 * The comment argument, when not null, is written as a # line at the top. The flags chose among
 * older binary, text and XML encodings; there is one text format now, so they are not used.
 */
public class MetaDataStreamer
{
	private static final String CONTENT_TYPE = "text/x-silver-metadata";

	public static void toStream(AgMetaData meta, OutputStream out, String comment, int flags) throws IOException
	{
		// The whole text is built in memory and written at once.
		out.write(toBytes(meta, comment));
		out.flush();
	}

	public static void toFile(AgMetaData meta, String fileName) throws IOException
	{
		toFile(meta, fileName, null, 0);
	}

	public static void toFile(AgMetaData meta, String fileName, String comment, int flags) throws IOException
	{
		OutputStream out = new FileOutputStream(fileName);
		try
		{
			toStream(meta, out, comment, flags);
		}
		finally
		{
			out.close();
		}
	}

	public static AgByteBuffer toByteBuffer(AgMetaData meta, String comment, int flags) throws IOException
	{
		return new AgByteBuffer(new ByteArrayInputStream(toBytes(meta, comment)));
	}

	public static void toURL(AgMetaData meta, URL url, String comment, int flags, String resourceClass,
		boolean overwrite) throws IOException, AgoException
	{
		toURL(meta, url, comment, flags, resourceClass, null, null, overwrite);
	}

	/**
	 * Uploads the metadata: one HTTP PUT of its text to url, with Content-Type contentType (or
	 * text/x-silver-metadata), a Resource-Class header when resourceClass is given (e.g. the
	 * directory class, to create a package), and If-Unmodified-Since: date when date is given, so
	 * the server refuses (412) to replace a resource changed after that date. That refusal is an
	 * error only when overwrite is true; otherwise the existing resource is simply kept. Any other
	 * error reply throws.
	 */
	public static void toURL(AgMetaData meta, URL url, String comment, int flags, String resourceClass,
		String contentType, String date, boolean overwrite) throws IOException, AgoException
	{
		byte[] body = toBytes(meta, comment);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", (contentType == null) ? CONTENT_TYPE : contentType);
		if (resourceClass != null)
			conn.setRequestProperty("Resource-Class", resourceClass);
		if (date != null)
			conn.setRequestProperty("If-Unmodified-Since", date);
		// The length is known in advance, so the body streams with a fixed Content-Length instead
		// of being buffered.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try
		{
			out.write(body);
		}
		finally
		{
			out.close();
		}
		// A 412 from If-Unmodified-Since ends the call quietly only when overwrite is false.
		if (!overwrite && conn.getResponseCode() == HttpURLConnection.HTTP_PRECON_FAILED)
			return;
		InputStream in = conn.getInputStream();
		try
		{
			AgoURLHelper.checkForServerError(url, conn, in, null, 26);
		}
		finally
		{
			in.close();
		}
	}

	static byte[] toBytes(AgMetaData meta, String comment)
	{
		StringBuilder sb = new StringBuilder();
		if (comment != null)
			sb.append("# ").append(comment.replace('\n', ' ')).append('\n');
		// Written as an @ line at the top, which the parser gives to the root.
		if (meta.getType() != null && meta.getType().length() > 0)
			sb.append('@').append(name(meta.getType())).append('\n');
		writeBody(sb, meta, "");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void writeBody(StringBuilder sb, AgMetaData node, String indent)
	{
		for (int i = 0; i < node.getValueCount(); i++)
		{
			String n = node.getName(i);
			// Values come before children; the parser takes either order.
			sb.append(indent).append(name(n)).append(" = ");
			writeValue(sb, node.getObjectValue(n));
			sb.append('\n');
		}
		for (AgMetaData c = node.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			sb.append(indent);
			if (c.getType() != null && c.getType().length() > 0)
				sb.append(name(c.getType())).append(' ');
			sb.append("{\n");
			// One tab for each level; only for reading, the parser skips blanks.
			writeBody(sb, c, indent + "\t");
			sb.append(indent).append("}\n");
		}
	}

	/** Values of types the format lacks are written as their text. */
	private static void writeValue(StringBuilder sb, Object v)
	{
		// Long gets the L suffix so it reads back as Long, not Integer.
		if (v instanceof Integer || v instanceof Boolean)
			sb.append(v);
		else if (v instanceof Long)
			sb.append(v).append('L');
		else if (v instanceof Color)
		{
			Color c = (Color) v;
			sb.append("rgb(").append(c.getRed()).append(", ").append(c.getGreen()).append(", ")
				.append(c.getBlue()).append(')');
		}
		else if (v instanceof byte[])
			sb.append("bytes(").append(Base64.getMimeEncoder(76, new byte[] { '\n' })
				.encodeToString((byte[]) v)).append(')');
		else if (v instanceof String[] || v instanceof int[])
		{
			sb.append('[');
			// An empty int[] is written as [], which the parser reads back as an empty String[].
			int n = (v instanceof int[]) ? ((int[]) v).length : ((String[]) v).length;
			for (int i = 0; i < n; i++)
			{
				if (i > 0)
					sb.append(", ");
				if (v instanceof int[])
					sb.append(((int[]) v)[i]);
				else
					quote(sb, ((String[]) v)[i]);
			}
			sb.append(']');
		}
		else
			quote(sb, v.toString());
	}

	/** A name or type: bare when it is a plain word, else quoted. */
	private static String name(String s)
	{
		// Length above zero is required because readWord rejects a word of no characters.
		boolean bare = s.length() > 0;
		for (int i = 0; i < s.length() && bare; i++)
		{
			char c = s.charAt(i);
			// Narrower than what the parser takes as bare; anything else is quoted, e.g. a name
			// with a blank.
			bare = Character.isLetterOrDigit(c) || "_.-$:/+".indexOf(c) >= 0;
		}
		if (bare)
			return s;
		StringBuilder sb = new StringBuilder();
		quote(sb, s);
		return sb.toString();
	}

	private static void quote(StringBuilder sb, String s)
	{
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c == '\t')
				sb.append("\\t");
			else if (c < ' ')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}
}
