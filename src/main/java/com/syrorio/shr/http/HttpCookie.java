package com.syrorio.shr.http;

/**
 * A cookie as a client sends it back in a Cookie header: a name and a value.
 */
public class HttpCookie
{
    private String m_name;
    private String m_value;

    public HttpCookie(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }

    public String toString()
    {
        // The value is written as held; quotes removed by parsing are not put back.
        return m_name + "=" + m_value;
    }
}
