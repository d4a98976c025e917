package com.syrorio.shr.http;

/**
 * A header value that is a comma separated list of tokens, e.g. the Public header's methods.
 */
public class HttpTokenList
{
    private String[] m_tokens;

    public HttpTokenList(String[] tokens)
    {
        // The tokens are kept as given and written unquoted in this order; an empty array gives
        // "".
        m_tokens = tokens;
    }

    /** The header form, e.g. "GET, HEAD, POST". */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_tokens.length; i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(m_tokens[i]);
        }
        return sb.toString();
    }
}
