package com.syrorio.shr.util;

/**
 * System and licence helpers of the server. The native library these once came from is not
 * loaded; what Java can do itself is done here, and licence verification always refuses.
 */
public class AgCrypto
{
    /** Why the last licence verification failed; null before any. */
    public static String g_licerror = null;

    /** Whether the native crypto library has been loaded in this process: it never is here. */
    public static boolean isDllLoaded()
    {
        return false;
    }

    /** The number of processors of this machine. */
    public static int getCPUcount()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Verifies that a licence of the given type, user count and serial number is properly
     * installed. No verification key is available, so every licence is refused.
     */
    public static boolean licInstVerify(int licType, int numUser, String serialNum)
    {
        g_licerror = "licence verification is not available";
        return false;
    }

    /**
     * Makes the process run as the named user. A Java process cannot change its user, so this
     * succeeds only when no user is named or the process already runs as that user.
     */
    public static boolean unixSetUser(String userName)
    {
        return userName == null || userName.length() == 0
            || userName.equals(System.getProperty("user.name"));
    }
}
