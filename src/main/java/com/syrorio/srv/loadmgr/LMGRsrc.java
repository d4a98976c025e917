/*
 * Lazily creates one shared AgoRsrcMgr for this package's resources on first use, then looks up
 * strings through it by numeric ID.
 */
package com.syrorio.srv.loadmgr;

import com.syrorio.rt.util.AgoRsrcMgr;

public class LMGRsrc
{
    public static final int ERR_LOOKUP  = 0 ;

    public static String getString( int id )
    {
        return getIC().getString( id );
    }

    private static AgoRsrcMgr m_IC = null;
    public static AgoRsrcMgr getIC()
    {
        if ( null == m_IC )
        {
            m_IC = new AgoRsrcMgr( "com/syrorio/srv/loadmgr/", "LMGRsrc%1.123" );
        }

        return m_IC;
    }

}
