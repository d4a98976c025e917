/*
 * Defines the message selectors used for local-file prompts and looks up their text through a
 * shared resource manager.
 */
package com.syrorio.rt.localaccess;

import com.syrorio.rt.util.AgoRsrcMgr;

public class PvrLocalAccess {
    /**
     * These values are selectors passed to the resource manager's getString and buildMessage.
     */
    public static final int WARNING = 0;
    public static final int ABOUT_TO_WRITE = 1;
    public static final int ABOUT_TO_READ = 2;
    public static final int ABOUT_TO_DELETE = 3;
    public static final int ABOUT_TO_LAUNCH = 4;
    public static final int ABOUT_TO_STORE_AND_LAUNCH = 5;
    public static final int ABOUT_TO_READ_AND_DELETE = 6;
    public static final int USER_DECLINED = 7;

    private static AgoRsrcMgr m_IC = null;


    public static String getString(int selector) {
        AgoRsrcMgr rs = getIC();
        return rs.getString(selector);
    }


    /**
     * Created on the first call and reused afterwards, so getString and getIC always use the same
     * manager.
     */
    public static AgoRsrcMgr getIC() {
        if (null == m_IC) 
            m_IC = new AgoRsrcMgr("com/syrorio/rt/localaccess/",
                    "PvrLocalAccess%1.123");
        return m_IC;
    }
}
