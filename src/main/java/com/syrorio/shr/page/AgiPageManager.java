package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoApiException;

/**
 * Keeps the server pages of one session.
 */
public interface AgiPageManager
{
    /**
     * The session's instance of the page at the given server-relative URL.
     * @exception AgoApiException if there is no such page or it cannot be made
     */
    public AgpPage getSessionManagedPage(String serverRelativeUrl) throws AgoApiException;

    /** Drops the session's pages. */
    public void reset();
}
