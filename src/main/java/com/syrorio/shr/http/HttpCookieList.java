package com.syrorio.shr.http;

/**
 * The value of a Cookie header: the cookies a client sends, in order.
 */
public class HttpCookieList
{
    private HttpCookie[] m_cookies;

    public HttpCookieList(HttpCookie[] cookies)
    {
        // The array is kept as given, not copied.
        m_cookies = cookies;
    }

    /** The first cookie of that name (case-sensitive), or null. */
    public HttpCookie getCookie(String name)
    {
        for (int i = 0; i < m_cookies.length; i++)
        {
            // The name match is case-sensitive; with duplicate names the first one wins.
            if (m_cookies[i].getName().equals(name))
                return m_cookies[i];
        }
        return null;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_cookies.length; i++)
        {
            // Cookies are joined with "; " as in a Cookie header.
            if (i > 0)
                sb.append("; ");
            sb.append(m_cookies[i]);
        }
        return sb.toString();
    }
}
