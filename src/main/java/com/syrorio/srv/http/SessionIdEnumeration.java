package com.syrorio.srv.http;

import java.util.Enumeration;
import java.util.Iterator;

class SessionIdEnumeration implements Enumeration {

    private Iterator m_elements;

    /**
     * Create an Enumeration of sessionId for the iterated list of sessions
     */
    SessionIdEnumeration(Iterator elements) {
        m_elements = elements;
    }

    public boolean hasMoreElements() {
        return m_elements.hasNext();
    }

    public Object nextElement() {
        // Every element must be a SilverSession; any other type throws ClassCastException.
        SilverSession sess = (SilverSession) m_elements.next();
        return sess.getId();
    }
}
