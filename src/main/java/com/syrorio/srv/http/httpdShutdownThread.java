/*
 * Shuts down the HTTP and HTTPS listeners on its own thread after a five-second pause. The caller
 * builds it with any subset of the nine listeners and must start it; run then sleeps and calls
 * shutdown on each listener that is not null.
 */
package com.syrorio.srv.http;

/**
 * Utility class to shut down the listeners after a delay
 */
class httpdShutdownThread extends Thread {

    // yield for 5 seconds
    private static final int g_sleepTime = 5000;

    /**
     * Held only so that errlog can pass messages to the server's log.
     */
    private httpd m_server;

    private HttpListener    m_listener_rt;
    private HttpListener    m_listener_des;
    private HttpListener    m_listener_admin;
    private HttpsListener   m_listener_rsa_rt;
    private HttpsListener   m_listener_rsa_des;
    private HttpsListener   m_listener_rsa_admin;
    private HttpsListener   m_listener_dsa_rt;
    private HttpsListener   m_listener_dsa_des;
    private HttpsListener   m_listener_dsa_admin;

    /**
     * Any listener argument may be null; run skips null listeners.
     */
    httpdShutdownThread(httpd    server,
                        HttpListener    httpListener_rt,
                        HttpListener    httpListener_des,
                        HttpListener    httpListener_admin,
                        HttpsListener   httpsListener_rsa_rt,
                        HttpsListener   httpsListener_rsa_des,
                        HttpsListener   httpsListener_rsa_admin,
                        HttpsListener   httpsListener_dsa_rt,
                        HttpsListener   httpsListener_dsa_des,
                        HttpsListener   httpsListener_dsa_admin)
    {
        m_server               = server;
        m_listener_rt          = httpListener_rt;
        m_listener_des         = httpListener_des;
        m_listener_admin       = httpListener_admin;
        m_listener_rsa_rt      = httpsListener_rsa_rt;
        m_listener_rsa_des     = httpsListener_rsa_des;
        m_listener_rsa_admin   = httpsListener_rsa_admin;
        m_listener_dsa_rt      = httpsListener_dsa_rt;
        m_listener_dsa_des     = httpsListener_dsa_des;
        m_listener_dsa_admin   = httpsListener_dsa_admin;
    }

    public void run()
    {
        try
        {
            // An interrupted sleep is ignored, so the listeners are then shut down early rather
            // than not at all.
            sleep(g_sleepTime);
        }
        catch(Exception e) {}

        // Closes the RSA HTTPS listeners first, then the DSA HTTPS listeners, and the plain HTTP
        // listeners last, each group in the order runtime, then des, then admin.
        if (null != m_listener_rsa_rt) m_listener_rsa_rt.shutdown();
        if (null != m_listener_rsa_des) m_listener_rsa_des.shutdown();
        if (null != m_listener_rsa_admin) m_listener_rsa_admin.shutdown();
        if (null != m_listener_dsa_rt) m_listener_dsa_rt.shutdown();
        if (null != m_listener_dsa_des) m_listener_dsa_des.shutdown();
        if (null != m_listener_dsa_admin) m_listener_dsa_admin.shutdown();
        if (null != m_listener_rt) m_listener_rt.shutdown();
        if (null != m_listener_des) m_listener_des.shutdown();
        if (null != m_listener_admin) m_listener_admin.shutdown();
    }

    private void errlog(String str)
    {
        m_server.errlog(str);
    }
}
