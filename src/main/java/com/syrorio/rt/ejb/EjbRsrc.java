/*
 * Maps numeric message ids to text through one resource manager that is created on first use; the
 * session code passes getIC() together with one of these ids when it wraps a failure in an
 * exception, and getString returns the text for an id.
 */
package com.syrorio.rt.ejb;

import com.syrorio.rt.util.AgoRsrcMgr;

/*
 * Manage strings and messages for rtejb
 */
public class EjbRsrc
{
    /**
     * These ids are lookup keys passed to the resource manager, so changing a value changes which
     * message appears for that error.
     */
    public static final int FACTORY_INITIALIZATION_ERROR    = 0;
    public static final int LOOKUP_NAME_NOT_FOUND           = 1;
    public static final int REMOTE_OBJECT_ERROR             = 2;
    public static final int INVALID_URL_FORMAT_ERROR        = 3;
    public static final int INVALID_URL_OR_IO_ERROR         = 4;
    public static final int NO_SERVER_CONNECTION_ERROR      = 5;
    public static final int ERR_CREATE_REMOTE_SESSION       = 6;
    public static final int ERR_NAMING_REMOTE_SESSION       = 7;
    public static final int ERR_REMOTE_SESSION              = 8;
    public static final int ERR_NO_LOGIN_HANDLER            = 9;
    public static final int ERR_LOGIN_REMOTE                = 10;
    public static final int ERR_RESTART_SESSION             = 11;
    public static final int ERR_INVOKE_BUSOBJ               = 12;

    // Home specific Error Messages
    public static final int ERR_BEAN_DOES_NOT_EXIST         = 13;
    public static final int ERR_GET_OBJECT_FOR_HANDLE_FAILED= 14;
    public static final int ERR_INCOMPATIBLE_HANDLE_VERSIONS= 15;
    public static final int ERR_NOPK_FOR_SB                 = 16;
    public static final int ERR_NOSTATE_FOR_EB              = 17;


    /** Returns the message string for the given id. */
    public static String
        getString(int id)
        {
            // Goes through getIC(), so calling this first also creates the manager.
            return getIC().getString(id);
        }


    /** Returns the resource manager, creating it on first use. */
    public static AgoRsrcMgr
        getIC()
        {
        // Built once and then reused; the path and name given here pick the resources that ids are
        // looked up in.
        if (null == m_IC)
            { m_IC = new AgoRsrcMgr("com/syrorio/rt/ejb/", "EjbRsrc%1.123");}
            return m_IC;
        }


    /**
     * Stays null until getIC() first runs, so read it only through getIC().
     */
    private static AgoRsrcMgr m_IC = null;
}
