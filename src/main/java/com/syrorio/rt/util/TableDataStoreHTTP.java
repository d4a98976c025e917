package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The client end of the table data exchange with the server, at the form's download URL.
 * Bodies are metadata text (MetaDataStreamer / MetaDataParser, content type
 * text/x-silver-metadata); parameters are URL-encoded UTF-8.
 * <pre>
 * GET  url?store=NAME[&amp;query=FILTER][&amp;order-by=ORDER][&amp;columns=A,B,..][&amp;spec=SPEC]
 *      200: a node typed "Columns" whose children give Name and Type (data type letter) of each
 *      column in order, then one node typed "Row" per row, holding its values under the column
 *      names and its server key as "[Key]"; a Row may hold child Rows ("[Bandname]" names a
 *      row's band).
 * POST url?update
 *      body: one node per change, typed "Insert", "Update" or "Delete", each with "[Store]" (the
 *      store's name), "[Key]" (not for inserts) and the row's values (not for deletes).
 *      200: one node typed "Row" per inserted row, in request order, with its new "[Key]".
 * GET  url?store=NAME&amp;close
 *      the client no longer needs the store's rows; 200, any body.
 * </pre>
 * Other statuses fail: 401 and 403 with AgoSecurityException, 409 AgoDataConcurrencyException,
 * 404 AgoMissingDataException, 400 AgoInvalidDataException, 5xx AgoTransientSystemException,
 * the rest AgoUnrecoverableSystemException; for a query these last four become unrecoverable.
 */
public class TableDataStoreHTTP implements AgiDataSource
{
	private String m_url;

	public TableDataStoreHTTP(String downloadURL)
	{
		m_url = downloadURL;
	}

	public String getDownloadURL()
	{
		return m_url;
	}

	public AgMetaData getRows(String store, String filter, String orderBy, String columns, String spec)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// A null filter, order, columns or spec is left out of the URL. The store is always sent,
		// empty when null.
		String params = "store=" + encode(store) + param("query", filter) + param("order-by", orderBy)
			+ param("columns", columns) + param("spec", spec);
		try
		{
			return request(params, null);
		}
		catch (AgoSecurityException | AgoTransientSystemException | AgoUnrecoverableSystemException e)
		{
			// These pass through unchanged; a 400, 404 or 409 on a query becomes unrecoverable.
			throw e;
		}
		catch (AgoApiException e)
		{
			throw new AgoUnrecoverableSystemException(e, e.getMessage());
		}
	}

	public AgMetaData update(AgMetaData changes)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		try
		{
			return request("update", changes);
		}
		catch (AgoSecurityException | AgoTransientSystemException | AgoUnrecoverableSystemException
			| AgoInvalidDataException | AgoMissingDataException | AgoDataConcurrencyException e)
		{
			throw e;
		}
		catch (AgoApiException e)
		{
			throw new AgoUnrecoverableSystemException(e, e.getMessage());
		}
	}

	public void close(String store) throws AgoException
	{
		request("store=" + encode(store) + "&close", null);
	}

	private static String encode(String s)
	{
		// URLEncoder turns "a b&c" into "a+b%26c".
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static String param(String name, String value)
	{
		return value == null ? "" : "&" + name + "=" + encode(value);
	}

	/** GETs (POSTs the body, when there is one) and returns the reply parsed. */
	private AgMetaData request(String params, AgMetaData body) throws AgoApiException
	{
		try
		{
			// The parameters follow a '?' appended to m_url.
			URLConnection conn = new URL(m_url + "?" + params).openConnection();
			if (body != null)
			{
				// With output enabled, an HttpURLConnection sends a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/x-silver-metadata");
				OutputStream out = conn.getOutputStream();
				try
				{
					MetaDataStreamer.toStream(body, out, null, 0);
				}
				finally
				{
					// Closing the body stream finishes the request before the response is read.
					out.close();
				}
			}
			// Non-HTTP connections, such as file URLs, have no status and are read directly.
			if (conn instanceof HttpURLConnection)
			{
				HttpURLConnection http = (HttpURLConnection) conn;
				int status = http.getResponseCode();
				// The status is checked first, because for an error status getInputStream throws
				// an IOException, which would be reported as transient.
				if (status != HttpURLConnection.HTTP_OK)
					throw failure(status, "HTTP " + status + " " + http.getResponseMessage() + ": " + http.getURL());
			}
			InputStream in = conn.getInputStream();
			try
			{
				return MetaDataParser.fromStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException | MalformedMetaDataException e)
		{
			// Network and parse failures both count as transient.
			throw new AgoTransientSystemException(e, e.getMessage());
		}
	}

	private static AgoApiException failure(int status, String message)
	{
		switch (status)
		{
		case 401:
		case 403:
			return new AgoSecurityException(message);
		case 409:
			return new AgoDataConcurrencyException(message);
		case 404:
			return new AgoMissingDataException(message);
		case 400:
			return new AgoInvalidDataException(message);
		}
		// For example, 500 and 503 are transient, while 204 and 405 are unrecoverable.
		return status >= 500 ? new AgoTransientSystemException(message) : new AgoUnrecoverableSystemException(message);
	}
}
