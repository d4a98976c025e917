/*
 * Maps the numeric string ids below to text held by a single AgoRsrcMgr. The manager is created on
 * the first getString or getIC call and kept in a static field.
 */
package com.syrorio.appstub;

import com.syrorio.rt.util.AgoRsrcMgr;

public class PvrUpdateZip {
    /**
     * These are ids passed to getString; each selects one entry in the resource manager.
     */
    public static final int NO_SERVER = 0;
    public static final int ERROR_DOWNLOADING_ZIP = 1;
    public static final int ERR_SERVER = 2;
    public static final int MISC_DIALOG_TITLE = 3;
    public static final int PASSWORD_DIALOG_TITLE = 4;
    public static final int CANT_GET_SILVERAPPLICATION_NAME = 5;
    public static final int STR_PROGRESS = 6;
    public static final int STR_PROGRESS_2 = 7;
    public static final int STR_DOWNLOADING = 8;
    public static final int STR_PROGRESS_DIALOG_FORM = 9;
    public static final int STR_PROGRESS_INFO = 10;

    private static AgoRsrcMgr m_IC;
    /**
     * Always goes through getIC, so the manager exists before the lookup.
     */
    public static String getString (int id) { return getIC().getString (id); }
    public static AgoRsrcMgr getIC() {
        // Lazily created resource manager for this class's strings
        if (null == m_IC) m_IC = new AgoRsrcMgr("com/syrorio/appstub/",
            "PvrUpdateZip%1.123");
        return m_IC;
    }
}
