package com.syrorio.rt.ejb;

import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgiUser;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class AgrUserRMI implements AgiUser
{

    private AgiRemoteSession     m_session;

    /**
     * Constructor
     *
     * @param session The underlying AgRemoteSession provides all the user authentication etc
     *         info
     */
    public AgrUserRMI(AgiRemoteSession session)
    {
        m_session = session;
    }


    /**
     * Equality comparisons are done on user strings
     *
     */
    public boolean equals(Object another)
    {
        // Two users are equal when their names match, including the "Anonymous" fallback name.
        return (another.toString().equals(this.toString()));
    }

    /**
     * The user's name will be returned as the string value (the name from the
     * RemoteSession)
     *
     */
    public String toString()
    {
        String res = null;
        try
        {
            res = m_session.getUserName();
        }
        catch ( RemoteException ex)
        {
            // A failed remote call yields "Anonymous" instead of an exception, so equals and
            // hashCode never throw RemoteException.
            res = "Anonymous";
        }
        return res;
    }

    public int hashCode()
    {
        return toString().hashCode();
    }

    // --------- java.security.Principal interface's methods -----------

    public String getName()
    {
        return this.toString();
    }

    // ------ com.syrorio.rt.util.AgiUser interface's methods -------------

    public Enumeration enumerateGroups()
    {

        try
        {
            String groupString = m_session.getGroupNames();
            // The comma-separated group names are enumerated via a StringTokenizer
            return new StringTokenizer(groupString, ",", false);
        }
        catch (Exception ex
               // catch exceptions to avoid messing up the caller's state
               )
        {
            // Any failure, including a null group string, returns null instead of an enumeration,
            // so callers must check for null.
            return null;
        }
    }

}
