package com.syrorio.shr.http;

/**
 * One expectation of an Expect header, e.g. 100-continue, or name=value.
 */
public class HttpExpect
{
    private String m_name;
    private String m_value;

    /** @param value the value after '=', or null */
    public HttpExpect(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        // The value is written as held, without quotes.
        return m_value == null ? m_name : m_name + "=" + m_value;
    }
}
