package com.syrorio.shr.resourceloader;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
  * A collection of static message ids used by the
  * resource loader
  */

public class Resources
{
    /**
      * Message ids
      */
    public static final int WARN_INCORRECT_MANIFEST_HEADER      = 0;
    /**
     * The ids are indexes into the resource bundle named in getIC and must stay in step with it.
     */
    public static final int ERR_MANIFEST_LINE_NO_SEPARATOR      = 1;

    public static String getString(int id)
    { return getIC().getString(id); }

    public static AgoRsrcMgr getIC()
    {
     // The manager is created lazily on first use, without synchronization, so two threads may
     // each create one.
     if (null == m_IC)
         m_IC = new AgoRsrcMgr("com/syrorio/shr/resourceloader/", "Resources%1.123");
     return m_IC;
    }

    private static AgoRsrcMgr m_IC;
}
