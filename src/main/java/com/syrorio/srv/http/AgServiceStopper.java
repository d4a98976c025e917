package com.syrorio.srv.http;

import com.syrorio.shr.util.AgCrypto;

/**
 * JNI service stopper.
 * Requires windows nt service id.
 */
class AgServiceStopper
{
     /**
     * Stop the named Windows service.
     *
     * @return true    if succeeded
     *         false   if any errors
     */
    static native boolean        nativeStopService(String windowsServiceName);

    /**
     * Synchronized so that only one caller stops a service at a time.
     */
    protected static synchronized boolean stopService(String windowsServiceName)
    {
        if ( !AgCrypto.isDllLoaded() ) {
            try {
                System.loadLibrary("agcrypto_jni");
            } catch (Throwable Msg) {
                System.err.println("AgServiceStopper: failed to load the DLL: " + Msg.getMessage());
                return false;
            }
        }

        try {
            return nativeStopService(windowsServiceName);
        } catch (Throwable Msg) {
            System.err.println("Exception in nativeStopService(): class=<" + Msg.getClass().getName() +
                                " msg=<" + Msg.getMessage() + ">");
        }
        return false;
    }
}
