package com.syrorio.shr.http;

/**
 * The expectations of a request's Expect header.
 */
public class HttpExpectList
{
    private HttpExpect[] m_expects;

    public HttpExpectList(HttpExpect[] expects)
    {
        // A null array becomes an empty one, so the methods below need no null check.
        m_expects = (expects == null) ? new HttpExpect[0] : expects;
    }

    /** Whether the client waits for a 100 (Continue) reply before sending the body. */
    public boolean has100continue()
    {
        for (int i = 0; i < m_expects.length; i++)
        {
            // The match ignores case: "100-Continue" counts.
            if (m_expects[i].getName().equalsIgnoreCase("100-continue"))
                return true;
        }
        return false;
    }

    /** The expectations, as an HttpExpect[]. */
    public Object getValue()
    {
        // This is the held array itself, not a copy.
        return m_expects;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_expects.length; i++)
        {
            if (i > 0)
                sb.append(", ");
            // Expectations are joined with ", ".
            sb.append(m_expects[i]);
        }
        return sb.toString();
    }
}
