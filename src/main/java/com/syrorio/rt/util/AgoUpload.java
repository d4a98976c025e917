package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Sends a body to the server: PUT (store the resource) or POST (a request whose reply may be
 * metadata). The body is the source stream given, else what the caller writes to
 * getOutputStream(); complete() then sends it; a reply of 400 and up throws an
 * AgoHTTPStatusException carrying the status.
 */
public class AgoUpload
{
	private URL m_url;
	private InputStream m_source;
	private HttpURLConnection m_conn;
	private OutputStream m_out;
	private AgMetaData m_resultMeta;

	public AgoUpload(URL url, InputStream source, boolean post, String contentType) throws IOException
	{
		this(url, source, post, contentType, -1, null);
	}

	/**
	 * @param length   the body's length, or -1 when not known (sent in chunks)
	 * @param headers  further request headers (name to value), or null
	 */
	public AgoUpload(URL url, InputStream source, boolean post, String contentType, int length, Hashtable headers)
		throws IOException
	{
		m_url = url;
		m_source = source;
		// The cast throws ClassCastException for a URL that is not HTTP.
		m_conn = (HttpURLConnection) url.openConnection();
		m_conn.setRequestMethod(post ? "POST" : "PUT");
		m_conn.setDoOutput(true);
		if (contentType != null)
			m_conn.setRequestProperty("Content-Type", contentType);
		// The streaming mode is set before any output; a fixed length must match the bytes
		// written, or the send fails.
		if (length >= 0)
			m_conn.setFixedLengthStreamingMode(length);
		else
			m_conn.setChunkedStreamingMode(8192);
		// Applied after Content-Type, so a Content-Type entry here replaces the one given.
		for (Enumeration e = (headers == null) ? null : headers.keys(); e != null && e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			m_conn.setRequestProperty(name, (String) headers.get(name));
		}
	}

	/** PUTs the stream's content at url. */
	public static void put(URL url, InputStream in, String contentType) throws AgoHTTPStatusException, IOException
	{
		new AgoUpload(url, in, false, contentType).complete();
	}

	public OutputStream getOutputStream() throws IOException
	{
		// One stream per upload; later calls and reply() all use it.
		if (m_out == null)
			m_out = m_conn.getOutputStream();
		return m_out;
	}

	/** Sends the body and checks the reply, whose content is dropped. */
	public void complete() throws AgoHTTPStatusException, IOException
	{
		reply().close();
	}

	/** Sends the body, checks the reply and reads it as metadata (getResultMeta). */
	public void completeWithMeta() throws AgoHTTPStatusException, IOException, MalformedMetaDataException
	{
		try (InputStream in = reply())
		{
			m_resultMeta = MetaDataParser.fromStream(in);
		}
	}

	public AgMetaData getResultMeta()
	{
		return m_resultMeta;
	}

	private InputStream reply() throws AgoHTTPStatusException, IOException
	{
		OutputStream out = getOutputStream();
		// The source is appended after anything the caller already wrote, and it is not closed
		// here.
		if (m_source != null)
			m_source.transferTo(out);
		// Closing ends the body, which must happen before the status is read.
		out.close();
		int status = m_conn.getResponseCode();
		// Checked first, because getInputStream would throw a plain IOException for an error
		// status.
		if (status >= 400)
			throw new AgoHTTPStatusException(status, status + " " + m_conn.getResponseMessage() + ": " + m_url);
		return m_conn.getInputStream();
	}
}
