package com.syrorio.rt.util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helpers for strings, names and paths.
 */
public class StringMisc
{
	/**
	 * A shared zero-length array, so callers need not allocate their own.
	 */
	public static final String[] m_emptyStrArray = new String[0];

	/** True for a null or empty string. */
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean startsWithIgnoreCase(String s, String prefix)
	{
		// regionMatches gives false when prefix is longer than s, so no length check is needed. An
		// empty prefix always matches.
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWithIgnoreCase(String s, String suffix)
	{
		return s != null && suffix != null && s.length() >= suffix.length()
			&& s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/** The Java name of a charset name; null or an unknown name gives ISO-8859-1 (the HTTP default). */
	public static String getEncodingName(String charset)
	{
		try
		{
			// An illegal charset name makes isSupported throw, and the catch turns that into the
			// default too.
			if (charset != null && Charset.isSupported(charset))
				return Charset.forName(charset).name();
		}
		catch (Exception ex)
		{
		}
		// For example, "utf8" gives "UTF-8", while null or "nonsense" gives this.
		return "ISO-8859-1";
	}

	/** "a.b.C" with separator '/' gives "a/b/C". */
	public static String packageNameToFilePath(String name, char separator)
	{
		return name.replace('.', separator);
	}

	/** "a/b/C" (or "a\b\C") gives "a.b.C". */
	public static String filePathToPackageName(String path)
	{
		return path.replace('/', '.').replace('\\', '.');
	}

	/** s with the separator appended unless it already ends with it. */
	public static String addTrailingSeparator(String s, char separator)
	{
		// An empty s gets just the separator: "" with '/' gives "/".
		return (s.length() > 0 && s.charAt(s.length() - 1) == separator) ? s : s + separator;
	}

	/** s without a trailing '/'. */
	public static String removeTrailingSlash(String s)
	{
		// Only one slash is removed: "a//" gives "a/".
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/** s without a trailing '/' or platform file separator. */
	public static String removeTrailingFileSeparator(String s)
	{
		// Only one character is removed. On Windows this also strips a trailing backslash.
		return (s.endsWith("/") || s.endsWith(File.separator)) ? s.substring(0, s.length() - 1) : s;
	}

	/** s without its last ".extension". */
	public static String removeExtension(String s)
	{
		// This finds the last dot anywhere in s, so "a.tar.gz" gives "a.tar" and "dir.v1/file"
		// gives "dir".
		int dot = s.lastIndexOf('.');
		return (dot < 0) ? s : s.substring(0, dot);
	}

	/** The part of s before the first c (all of s when there is none). */
	public static String firstPart(String s, char c)
	{
		int i = s.indexOf(c);
		return (i < 0) ? s : s.substring(0, i);
	}

	/** s without the characters that are neither letters, digits nor in allowed. */
	public static String removeBadCharacters(String s, String allowed)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Letters and digits are judged by Unicode, so accented letters stay.
			if (Character.isLetterOrDigit(c) || allowed.indexOf(c) >= 0)
				sb.append(c);
		}
		return sb.toString();
	}

	/** s escaped for a double-quoted Java-style string literal. */
	public static String javaEscape(String s)
	{
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				// Single quotes are escaped as well, so the result also fits in a character
				// literal.
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					// Other control characters become a backslash, a 'u' and four lower-case hex
					// digits, e.g. char 0x1b ends in "001b". Characters from 0x20 up, non-ASCII
					// included, are copied as they are.
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String[] toStringArray(String s)
	{
		return new String[] { s };
	}

	/** The tokens of s separated by any of the delimiter characters. */
	public static String[] split(String s, String delimiters)
	{
		ArrayList list = new ArrayList();
		split(s, delimiters, list);
		return (String[]) list.toArray(new String[list.size()]);
	}

	/** Adds the tokens of s separated by any of the delimiter characters to list. */
	public static void split(String s, String delimiters, List list)
	{
		// StringTokenizer drops empty tokens: "a,,b" with "," gives "a" and "b", and an empty s
		// gives none.
		StringTokenizer st = new StringTokenizer(s, delimiters);
		while (st.hasMoreTokens())
			list.add(st.nextToken());
	}
}
