package com.syrorio.shr.http;

/**
 * One language of an Accept-Language header, with its quality (0 to 1, 1 when not given).
 */
public class HttpAcceptLanguage
{
    private String m_language;
    private double m_quality;

    public HttpAcceptLanguage(String language, double quality)
    {
        m_language = language;
        m_quality = quality;
    }

    /** The language tag, e.g. "en-us", or "*". */
    public String getLanguage()
    {
        return m_language;
    }

    public double getQuality()
    {
        return m_quality;
    }

    public String toString()
    {
        // Quality 1 is left out. Example: ("fr", 0.5) gives "fr;q=0.5", and 0 gives ";q=0.0".
        return m_quality == 1.0 ? m_language : m_language + ";q=" + m_quality;
    }
}
