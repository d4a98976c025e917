package com.syrorio.rt.util;

import java.util.Locale;

/**
 * Base checked exception of the runtime. The message is either given as text or built from a
 * resource manager message id and up to two arguments; an optional parent exception is kept
 * as the cause.
 */
public class AgoException extends Exception implements AgiParentedException
{
	/**
	 * Being transient, it is null after deserialization, and getMessage(Locale) then gives the
	 * message built at construction.
	 */
	private transient AgoRsrcMgr m_rsrcMgr;
	private int m_msgid;
	private String m_arg1;
	private String m_arg2;
	private String m_html;
	/** The exception this one reports, as given to the constructor. */
	public Throwable m_parent;

	public AgoException()
	{
	}

	public AgoException(String msg)
	{
		super(msg);
	}

	public AgoException(Throwable parent, String msg)
	{
		super(msg, parent);
		m_parent = parent;
	}

	public AgoException(AgoRsrcMgr rsrcMgr, int msgid)
	{
		this(null, rsrcMgr, msgid, null, null);
	}

	public AgoException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		// Built here with a null locale, so the bundle of the default locale is used;
		// getMessage(Locale) builds it again for another locale.
		super(buildMessage(parent, rsrcMgr, msgid, arg1, arg2, null), parent);
		m_parent = parent;
		m_rsrcMgr = rsrcMgr;
		m_msgid = msgid;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}

	public Throwable getExceptionParent()
	{
		return getCause();
	}

	/** The message in the given locale (the plain message when it was not built from an id). */
	public String getMessage(Locale locale)
	{
		if (m_rsrcMgr == null)
			return getMessage();
		return buildMessage(getCause(), m_rsrcMgr, m_msgid, m_arg1, m_arg2, locale);
	}

	public String getLocalizedMessage()
	{
		return getMessage(Locale.getDefault());
	}

	/**
	 * Throws an AgoException built from the message id and arguments with ex as its parent;
	 * returns only when ex is null.
	 */
	public static void rethrow(Throwable ex, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
		throws AgoException
	{
		if (ex != null)
			throw new AgoException(ex, rsrcMgr, msgid, arg1, arg2);
	}

	/** The innermost parent of ex (ex itself when it has none). */
	public static Throwable getParentException(Throwable ex)
	{
		// Stops at an exception that gives itself as its cause.
		while (ex != null && ex.getCause() != null && ex.getCause() != ex)
			ex = ex.getCause();
		return ex;
	}

	/** Attaches the HTML page of a server error reply. */
	public void setHTML(String html)
	{
		m_html = html;
	}

	/** The messages of ex and of its parents, one a line; the class name when there are none. */
	public static String getExceptionMessage(Throwable ex)
	{
		if (ex == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (Throwable t = ex; t != null; t = (t.getCause() == t) ? null : t.getCause())
		{
			String msg = t.getMessage();
			// A message already in the text is left out, so a wrapper that copies its parent's
			// message adds it only once.
			if (msg != null && msg.length() > 0 && sb.indexOf(msg) < 0)
				sb.append(sb.length() > 0 ? "\n" : "").append(msg);
		}
		return (sb.length() > 0) ? sb.toString() : ex.getClass().getName();
	}

	/** The server error page attached to ex or to one of its parents, or null. */
	public static String getExceptionHTML(Throwable ex)
	{
		for (Throwable t = ex; t != null; t = (t.getCause() == t) ? null : t.getCause())
		{
			if (t instanceof AgoException && ((AgoException) t).m_html != null)
				return ((AgoException) t).m_html;
		}
		return null;
	}

	/**
	 * The server error page of ex as { its text without markup, the target of its first link
	 * (or null) }.
	 */
	public static String[] getServerErrorHtmlParsed(Throwable ex)
	{
		String html = getExceptionHTML(ex);
		if (html == null)
			return new String[] { "", null };
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)<a\\s[^>]*href\\s*=\\s*[\"']?([^\"' >]+)").matcher(html);
		String link = m.find() ? m.group(1) : null;
		// Script, style and title contents go first; tags become spaces so the words on either
		// side stay apart.
		String text = html.replaceAll("(?is)<(script|style|title)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", " ");
		// "<p>Error</p>\n\n<p>Retry</p>" gives "Error\nRetry".
		text = text.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\\n[ \\n]*", "\n").trim();
		return new String[] { text, link };
	}

	/**
	 * Builds the text of an exception: the message id's text with the arguments filled in, or,
	 * without a resource manager, the parent's message.
	 */
	static String buildMessage(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2, Locale locale)
	{
		if (rsrcMgr != null)
			return rsrcMgr.buildMessage(msgid, locale, arg1, arg2);
		// Without a manager the text is the parent's message, or null when there is no parent.
		return (parent == null) ? null : parent.getMessage();
	}
}
