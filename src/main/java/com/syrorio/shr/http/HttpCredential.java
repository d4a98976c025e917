package com.syrorio.shr.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The credentials of an Authorization or Proxy-Authorization header: a scheme and its
 * parameters. A scheme followed by a single encoded token (as Basic is) keeps the token as the
 * parameter "cookie".
 */
public class HttpCredential
{
    private String m_scheme;
    /**
     * Keys are stored lower-case, so "Realm" and "realm" are the same parameter and a later set
     * replaces an earlier one.
     */
    private Map m_params = new HashMap();

    public HttpCredential(String scheme)
    {
        m_scheme = scheme;
    }

    public String getScheme()
    {
        return m_scheme;
    }

    /** The named parameter (names are case-insensitive), or null. */
    public String getAuthParameter(String name)
    {
        return (String) m_params.get(name.toLowerCase());
    }

    /**
     * Package-private: only the parser in this package fills it.
     */
    void setAuthParameter(String name, String value)
    {
        m_params.put(name.toLowerCase(), value);
    }
}
