package com.syrorio.shr.aghttp;

import com.syrorio.shr.http.HttpFactory;
import com.syrorio.shr.http.HttpSetCookie;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * The cookies the servers set on this client (e.g. the session cookie), kept in the JDK's
 * cookie manager, which sends them back. Cookies given from outside (the launcher passes them
 * on with -AS_COOKIE) belong to the first server contacted afterwards.
 */
public class AgoHttpServer
{
	/**
	 * A null store gives the manager's in-memory default, and every cookie is accepted.
	 */
	private static final CookieManager s_cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private static final Vector s_pending = new Vector();

	/**
	 * Makes the cookie manager the default cookie handler, unless one is set already.
	 */
	static synchronized void install()
	{
		// An existing default handler is kept; s_cookies is then not the one the JDK sends from.
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(s_cookies);
	}

	/**
	 * Adds a cookie given as the value of a Set-Cookie header.
	 */
	public static void addSetCookie(String setCookie)
	{
		install();
		// The header name prefix makes parse read the value as a Set-Cookie header. One value may
		// give several cookies.
		s_pending.addAll(HttpCookie.parse("Set-Cookie: " + setCookie));
	}

	/**
	 * Files the cookies added by addSetCookie under the server of url, before it is contacted.
	 */
	static void applyPendingCookies(URL url)
	{
		if (s_pending.isEmpty())
			return;
		// Cookies are filed under scheme and host only. Those with no path get "/", so they are
		// sent for every path.
		URI uri = URI.create(url.getProtocol() + "://" + url.getHost());
		synchronized (s_pending)
		{
			for (Iterator i = s_pending.iterator(); i.hasNext();)
			{
				HttpCookie c = (HttpCookie) i.next();
				if (c.getPath() == null)
					c.setPath("/");
				s_cookies.getCookieStore().add(uri, c);
			}
			// Cleared after filing, so the pending cookies go only to the first server applied.
			s_pending.clear();
		}
	}

	/**
	 * All cookies held (HttpSetCookie objects), e.g. to pass them on to another process.
	 */
	public static Enumeration getSetCookies()
	{
		Vector result = new Vector();
		Vector cookies = new Vector(s_cookies.getCookieStore().getCookies());
		// Pending cookies are included even though they are not yet filed under any server.
		cookies.addAll(s_pending);
		for (Iterator i = cookies.iterator(); i.hasNext();)
		{
			HttpCookie c = (HttpCookie) i.next();
			HttpSetCookie sc = HttpFactory.makeSetCookie(c.getName(), c.getValue());
			if (c.getPath() != null)
				sc.setPath(c.getPath());
			result.addElement(sc);
		}
		return result.elements();
	}
}
