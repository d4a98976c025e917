/*
 * Records a last-modified text, a last-used time and a size, and converts them to and from one
 * semicolon-separated string.
 */
package com.syrorio.app;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class PvCacheEntry
{
	PvCacheEntry(String lastMod, long lastUsed, int size)
	{
		m_lastMod = lastMod;
		m_lastUsed = lastUsed;
		m_size = size;
	}

	/**
	 * Parses the toString form: for example "abc;1000;42" gives lastUsed 1000 and size 42. A
	 * missing token or a bad number becomes IllegalArgumentException.
	 */
	PvCacheEntry(String s)
		throws IllegalArgumentException
	{
		try
		{
			StringTokenizer tok = new StringTokenizer(s, ";");
			m_lastMod = tok.nextToken();
			m_lastUsed = Long.parseLong(tok.nextToken());
			m_size = Integer.parseInt(tok.nextToken());
		}
		catch (NoSuchElementException ex)
		{
			throw new IllegalArgumentException("Could not parse cache entry: " + s);
		}
		catch (NumberFormatException ex)
		{
			throw new IllegalArgumentException("Could not parse cache entry: " + s);
		}
	}

	public String toString()
	{
		return m_lastMod + ";" + m_lastUsed + ";" + m_size;
	}

	String m_lastMod;
	long m_lastUsed;
	int m_size;
}
