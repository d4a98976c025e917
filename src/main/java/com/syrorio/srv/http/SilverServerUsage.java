/*
 * Prints the program's usage text from a resource-managed message catalog. main prints message IDs
 * from first_line up to, but not including, last_line; with 0 and 1 that is only message 0,
 * UsageText1. The resource manager is created on the first getIC call and reused after that.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgoRsrcMgr;

public class SilverServerUsage {

    private static String ProgramName = "SilverServer";
    private static int first_line = 0;
    private static int last_line = (first_line + 1);
    public static final int UsageText1 = 0;
    private static AgoRsrcMgr m_IC;

    public static void main(String[] args) {
        for (int msgid = first_line; msgid < last_line; msgid++) {
            System.out.println(displayUsage(msgid));
        }
    }

    public static String displayUsage(int usage) {
        return getString(usage);
    }

    public static String getString(int id) {
        return getIC().getString(id);
    }

    public static AgoRsrcMgr getIC() {
        if (null == m_IC)
            m_IC = new AgoRsrcMgr("com/syrorio/srv/http/", "SilverServerUsage%1.123");
        return m_IC;
    }
}
