package com.syrorio.shr.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An authentication challenge of a WWW-Authenticate or Proxy-Authenticate header: a scheme and
 * its parameters, e.g. Basic realm="Server".
 */
public class HttpChallenge
{
    private String m_scheme;
    /**
     * Insertion order is kept, so parameters are written in the order they were first set.
     */
    private Map m_params = new LinkedHashMap();

    public HttpChallenge(String scheme)
    {
        m_scheme = scheme;
    }

    /** Sets a parameter; a null value removes it. */
    public void setAuthParameter(String name, String value)
    {
        if (value == null)
            m_params.remove(name);
        else
            m_params.put(name, value);
    }

    /** The header form; parameter values are quoted. */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(m_scheme);
        String sep = " ";
        for (Object o : m_params.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            // Every value is quoted, even a plain token.
            sb.append(sep).append(e.getKey()).append("=\"");
            String v = (String) e.getValue();
            for (int i = 0; i < v.length(); i++)
            {
                char c = v.charAt(i);
                // Quote and backslash get a backslash. Example: realm a"b is written as
                // realm="a\"b".
                if (c == '"' || c == '\\')
                    sb.append('\\');
                sb.append(c);
            }
            sb.append('"');
            // The first parameter follows the scheme after a space; later ones follow ", ".
            sep = ", ";
        }
        return sb.toString();
    }
}
