/*
 * Wraps a JDK HttpURLConnection and forwards nearly every call to it, so requests, headers and
 * status all come from the inner connection. Only getInputStream behaves differently: for a status
 * of 400 or more it returns the error body, or an empty stream when there is none, instead of
 * throwing. The setters for doOutput, doInput, useCaches, ifModifiedSince and allowUserInteraction
 * also write the wrapper's own inherited fields. That keeps the getters inherited from
 * URLConnection in step with the inner connection.
 */
package com.syrorio.shr.aghttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The runtime's HTTP connection: the JDK's HttpURLConnection, except that getInputStream does
 * not throw for an error status but gives the error reply (possibly empty), so the caller can
 * look at the status (see AgoURLHelper.checkForServerError).
 */
public class AgoHttpURLConnection extends HttpURLConnection
{
	/**
	 * The connection that does all the network work; the wrapper's own state only mirrors it.
	 */
	private HttpURLConnection m_conn;

	AgoHttpURLConnection(URL url, HttpURLConnection conn)
	{
		// The wrapper records the URL the caller opened, so its getURL reports that URL rather
		// than the one the inner connection was built from.
		super(url);
		m_conn = conn;
	}

	/**
	 * True when ex, or one of its causes, comes from the user cancelling a login prompt.
	 */
	public static boolean userCancelled(Throwable ex)
	{
		// Walks the cause chain, so a cancellation wrapped in an IOException is still found.
		for (Throwable t = ex; t != null; t = t.getCause())
		{
			if (t instanceof AgoLoginCancelledRuntimeException)
				return true;
			// Guards against a getCause that returns the throwable itself, which would otherwise
			// loop forever.
			if (t.getCause() == t)
				break;
		}
		return false;
	}

	public InputStream getInputStream() throws IOException
	{
		// getResponseCode sends the request if needed; a 200 or 304 reply takes the normal stream,
		// while a 404 falls through to the error body.
		if (m_conn.getResponseCode() < 400)
			return m_conn.getInputStream();
		InputStream err = m_conn.getErrorStream();
		// The error stream can be null when the server sent no body; the empty stream spares
		// callers a null check.
		return (err != null) ? err : new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * The flag is set only after the inner connect returns, so a failed connect leaves the wrapper
	 * unconnected.
	 */
	public void connect() throws IOException { m_conn.connect(); connected = true; }
	public void disconnect() { m_conn.disconnect(); }
	public boolean usingProxy() { return m_conn.usingProxy(); }
	public OutputStream getOutputStream() throws IOException { return m_conn.getOutputStream(); }
	public InputStream getErrorStream() { return m_conn.getErrorStream(); }
	public int getResponseCode() throws IOException { return m_conn.getResponseCode(); }
	public String getResponseMessage() throws IOException { return m_conn.getResponseMessage(); }
	public void setRequestMethod(String method) throws ProtocolException { m_conn.setRequestMethod(method); }
	public String getRequestMethod() { return m_conn.getRequestMethod(); }
	public void setRequestProperty(String key, String value) { m_conn.setRequestProperty(key, value); }
	public void addRequestProperty(String key, String value) { m_conn.addRequestProperty(key, value); }
	public String getRequestProperty(String key) { return m_conn.getRequestProperty(key); }
	public Map<String, List<String>> getRequestProperties() { return m_conn.getRequestProperties(); }
	public String getHeaderField(String name) { return m_conn.getHeaderField(name); }
	public String getHeaderField(int n) { return m_conn.getHeaderField(n); }
	public String getHeaderFieldKey(int n) { return m_conn.getHeaderFieldKey(n); }
	public Map<String, List<String>> getHeaderFields() { return m_conn.getHeaderFields(); }
	/**
	 * Writing the inherited field too keeps getDoOutput, which is not overridden, equal to the
	 * inner setting.
	 */
	public void setDoOutput(boolean on) { m_conn.setDoOutput(on); super.setDoOutput(on); }
	public void setDoInput(boolean on) { m_conn.setDoInput(on); super.setDoInput(on); }
	public void setUseCaches(boolean on) { m_conn.setUseCaches(on); super.setUseCaches(on); }
	public void setIfModifiedSince(long since) { m_conn.setIfModifiedSince(since); super.setIfModifiedSince(since); }
	public void setAllowUserInteraction(boolean on) { m_conn.setAllowUserInteraction(on); super.setAllowUserInteraction(on); }
	public void setConnectTimeout(int ms) { m_conn.setConnectTimeout(ms); }
	public int getConnectTimeout() { return m_conn.getConnectTimeout(); }
	public void setReadTimeout(int ms) { m_conn.setReadTimeout(ms); }
	public int getReadTimeout() { return m_conn.getReadTimeout(); }
	public void setInstanceFollowRedirects(boolean on) { m_conn.setInstanceFollowRedirects(on); }
	public boolean getInstanceFollowRedirects() { return m_conn.getInstanceFollowRedirects(); }
	public void setChunkedStreamingMode(int chunk) { m_conn.setChunkedStreamingMode(chunk); }
	public void setFixedLengthStreamingMode(int length) { m_conn.setFixedLengthStreamingMode(length); }
	public void setFixedLengthStreamingMode(long length) { m_conn.setFixedLengthStreamingMode(length); }
	public String toString() { return m_conn.toString(); }
}
