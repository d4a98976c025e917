package com.syrorio.rt.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * URL escaping of query values, and the "name=value&..." form of a parameter table.
 */
public class AgoHTTPHelper
{
	/**
	 * Escapes a string for use in a URL query (UTF-8, space as '+').
	 */
	public static String escape(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Reverses escape: "%xx" sequences (UTF-8) and '+' as space.
	 */
	public static String unescape(String s)
	{
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Encodes a table as "name=value&name=value", names and values escaped (values by toString).
	 */
	public static String encodeHashtable(Hashtable table)
	{
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = table.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (sb.length() > 0)
				sb.append('&');
			// Pairs follow the table's enumeration order, not the order they were put in.
			sb.append(escape(key.toString())).append('=').append(escape(table.get(key).toString()));
		}
		return sb.toString();
	}

	/**
	 * Decodes the form made by encodeHashtable into a table of Strings. A pair without '='
	 * gets the empty value.
	 */
	public static Hashtable decodeHashtable(String s)
	{
		Hashtable table = new Hashtable();
		// Split before unescaping, so an escaped "&" ("%26") stays inside its value.
		String[] pairs = s.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			if (pairs[i].length() == 0)
				continue;
			// Only the first '=' splits, so a value may hold more '='; a name given twice keeps
			// its last value.
			int idx = pairs[i].indexOf('=');
			String name = (idx == -1) ? pairs[i] : pairs[i].substring(0, idx);
			String value = (idx == -1) ? "" : pairs[i].substring(idx + 1);
			table.put(unescape(name), unescape(value));
		}
		return table;
	}
}
