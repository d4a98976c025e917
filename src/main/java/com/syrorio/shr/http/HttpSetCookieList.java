package com.syrorio.shr.http;

/**
 * The cookies of a reply's Set-Cookie header(s), in order.
 */
public class HttpSetCookieList
{
    private HttpSetCookie[] m_cookies;

    public HttpSetCookieList(HttpSetCookie[] cookies)
    {
        m_cookies = cookies;
    }

    /** Adds a cookie; one of the same name replaces the earlier one. */
    public void addSetCookie(HttpSetCookie cookie)
    {
        for (int i = 0; i < m_cookies.length; i++)
        {
            // The name match is case-sensitive. The replacement takes the earlier cookie's place
            // in the order.
            if (m_cookies[i].getName().equals(cookie.getName()))
            {
                // This writes into the held array, which may still be the one given to the
                // constructor.
                m_cookies[i] = cookie;
                return;
            }
        }
        // A new name grows the array by one, keeping the existing order.
        HttpSetCookie[] cookies = new HttpSetCookie[m_cookies.length + 1];
        System.arraycopy(m_cookies, 0, cookies, 0, m_cookies.length);
        cookies[m_cookies.length] = cookie;
        m_cookies = cookies;
    }

    /** The cookies in header form, separated by ", ". */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_cookies.length; i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(m_cookies[i]);
        }
        return sb.toString();
    }
}
