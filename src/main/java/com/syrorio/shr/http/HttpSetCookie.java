package com.syrorio.shr.http;

/**
 * A cookie as a server sets it in a Set-Cookie header: a name, a value and the path the client
 * sends it back for.
 */
public class HttpSetCookie
{
    private String m_name;
    private String m_value;
    /**
     * When null, the Path attribute is left out.
     */
    private String m_path = null;

    public HttpSetCookie(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    /**
     * Package-private; HttpSetCookieList uses it to find a cookie to replace.
     */
    String getName()
    {
        return m_name;
    }

    public void setPath(String path)
    {
        m_path = path;
    }

    /** The header form, e.g. "JSESSIONID=ab12; Path=/". */
    public String toString()
    {
        // The value is written as held, without quoting.
        return (m_path == null) ? m_name + "=" + m_value : m_name + "=" + m_value + "; Path=" + m_path;
    }
}
