/*
 * Collects manifest header warnings in a list and presents them as one exception whose message is
 * a heading followed by each warning's message on its own line; hasWarnings() reports whether any
 * were added.
 */
package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoException;

import java.util.LinkedList;
import java.util.Locale;

/**
 * This class holds a list of malformed manifest header warnings.
 */

public class MalformedManifestHeaderWarnings extends AgoException {

    MalformedManifestHeaderWarnings() {
        // No fixed message is stored; getMessage() builds it from the list.
        super(null);
    }
    
    public void add( MalformedManifestHeaderWarning w )
    {
        m_warnings.add( w );
        m_hasWarnings = true;
    }
    
    public boolean hasWarnings()
    {
        return m_hasWarnings;
    }

    public String getMessage()
    {
        // With no warnings the message is null, and so is toString().
        if( m_hasWarnings ) {
            StringBuffer sb = new StringBuffer();
            // The heading comes from Resources, followed by one line per warning in the order they
            // were added.
            sb.append( Resources.getString(0) +
               "\n" );
            for( int i=0; i<m_warnings.size(); i++ ) {
                sb.append( ((MalformedManifestHeaderWarning) m_warnings.get(i)).getMessage() + "\n" );
            }
            return sb.toString();
        }
        return null;
    }

    public String getMessage(Locale locale)
    {
        return getMessage();
    }

    public String toString()
    {
        return getMessage();
    }

    //
    // Static & Member data 
    //
    protected LinkedList m_warnings = new LinkedList();
    protected boolean m_hasWarnings = false;
    
}
