package com.syrorio.srv.http;

import com.phaos.crypto.DSARandomBitsSource;
import com.phaos.crypto.SpinnerEntropySource;
import com.syrorio.rt.util.Misc;
import com.syrorio.srv.api.AgiSession;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * AgSessionID manages session id.
 * Abstracts away all details of how session ids were
 * generated and how these session ids can be found.
 *
 * All functions are static.
 */

public class AgSessionID
{
    /**
     * Shared across all threads; Hashtable gives per-call synchronisation.
     */
    private static Hashtable g_allSessions = new Hashtable();
    private static DSARandomBitsSource g_rand = null;

    static {
        g_rand = new DSARandomBitsSource(false);
        g_rand.seed(new SpinnerEntropySource());
    }

    /**
     * 16 random bytes give a 32-character hex id. The session is registered under the id before
     * the id is returned.
     */
    public static String newSessionID(AgiSession sess)
    {
        byte []buf = new byte[16];
        g_rand.randomBytes(buf);
        String sessID = Misc.getHexString(buf);

        g_allSessions.put(sessID, sess);

        return sessID;
    }

    public static void putSession(String sessID, AgiSession sess) {
        g_allSessions.put(sessID, sess);
    }

    public static AgiSession findSession(String sessID) {
        return (AgiSession)g_allSessions.get(sessID);
    }

    public static void removeSession(String sessID) {
        g_allSessions.remove(sessID);
    }

    /**
     * Goes through the live table, so sessions added or removed meanwhile can affect it.
     */
    public static Enumeration enumerateSessions() {
        return g_allSessions.elements();
    }
}
