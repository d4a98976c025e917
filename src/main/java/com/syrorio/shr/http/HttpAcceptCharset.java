package com.syrorio.shr.http;

/**
 * One charset of an Accept-Charset header, with its quality (0 to 1, 1 when not given).
 */
public class HttpAcceptCharset
{
    private String m_charset;
    private double m_quality;

    public HttpAcceptCharset(String charset, double quality)
    {
        m_charset = charset;
        m_quality = quality;
    }

    /** The charset name, e.g. "utf-8", or "*". */
    public String getCharset()
    {
        return m_charset;
    }

    public double getQuality()
    {
        return m_quality;
    }

    public String toString()
    {
        // Quality 1 is left out. Example: ("utf-8", 0.7) gives "utf-8;q=0.7", and 0 gives
        // ";q=0.0".
        return m_quality == 1.0 ? m_charset : m_charset + ";q=" + m_quality;
    }
}
