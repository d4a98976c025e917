package com.syrorio.srv.http;

import com.syrorio.cachemgr.srv.AgiCacheMgrAdmin;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoException;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.cluster.AgoSilverServerCallback;
import com.syrorio.srv.daemon.DaemonProperties;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

/**
 * The HTTP server daemon. It owns the plain HTTP listeners, up to six HTTPS listeners (RSA and
 * DSA, each for rt, des and admin), and a run state that moves through activate, deactivate and
 * shutdown.
 */
public class httpd implements AgiHttpd, Runnable, PropertyMonitoring,
        Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject
{
    private String windowsServiceName = null;
    private boolean shutdownByWindowsSCM = false;
    /**
     * Property to be used to override the Certs Hostname when
     * figuring out which Certs to use when setting up SSL Listeners.
     */
    public static String HTTPS_LISTEN_CERT_HOSTNAME_P =
                  "com.syrorio.srv.https.cert.hostname";

    private Logger           m_logger = null;
    private SilverSessionManager m_sessmgr = null;

    /**
     * All six HTTPS flags start true. createHTTPSListeners clears a flag when its listener cannot
     * be built, and startHTTPSListeners then skips that listener.
     */
    private boolean          m_listen_HTTPS_RSA_rt = true;
    private boolean          m_listen_HTTPS_RSA_des = true;
    private boolean          m_listen_HTTPS_RSA_admin = true;
    private boolean          m_listen_HTTPS_DSA_rt = true;
    private boolean          m_listen_HTTPS_DSA_des = true;
    private boolean          m_listen_HTTPS_DSA_admin = true;

    private HttpListener     m_listener_rt = null;
    private HttpListener     m_listener_des = null;
    private HttpListener     m_listener_admin = null;
    private HttpsListener    m_listener_rsa_rt = null;
    private HttpsListener    m_listener_rsa_des = null;
    private HttpsListener    m_listener_rsa_admin = null;
    private HttpsListener    m_listener_dsa_rt = null;
    private HttpsListener    m_listener_dsa_des = null;
    private HttpsListener    m_listener_dsa_admin = null;
    private String           m_pkcs11_vendor = null;
    private int              m_pkcs11_slot = 0;
    private String           m_pkcs11_pin = "<PKCS11_PIN>";
    private String           m_identifier = null;
    private httpdStatistics  m_statistics = null;
    private DaemonProperties m_props = null;
    private boolean          m_tracep = false;
    private String           m_host = null;
    /**
     * All six HTTPS ports default to 443. With every flag left true, the sharing and
     * duplicate-port rules below build only m_listener_rsa_rt, which also serves DSA.
     */
    private int              m_https_port_rsa_rt = 443;
    private int              m_https_port_rsa_des = 443;
    private int              m_https_port_rsa_admin = 443;
    private int              m_https_port_dsa_rt = 443;
    private int              m_https_port_dsa_des = 443;
    private int              m_https_port_dsa_admin = 443;

    private static Process g_jmq_process = null;
    private static StreamConsumer g_startInputStrCsr = null;
    private static StreamConsumer g_startErrStrCsr = null;
    private static StreamConsumer g_stopInputStrCsr = null;
    private static StreamConsumer g_stopErrStrCsr = null;

    /**
     * Run state as used here: deactivate needs 1 and sets 2, notifyDeactivated needs 2 and sets 3,
     * shutdown sets 4. Both 4 and 5 count as already shutting down.
     */
    private int                m_runState = 0;
    private boolean            m_restarting = false;
    private int                m_jms_debug = 0;
    private AgoLBCallback      m_LB = null;
    private AgTimerManager     m_clusterTimerMgr = null;
    private String             m_serverName = null;

    AgoSilverServerCallback m_callback;

    // supports a remote server
    private AgoRMIServer     m_remoteServer;


    /**
     * Stops the server: unregisters it, stops the applications and shuts
     * the listeners down in a separate thread.
     */
    public synchronized void shutdown()
    {
        // When running as a Windows service that the service control manager did not stop, the
        // service is asked to stop instead. Only if that request fails does the in-process
        // shutdown below run.
        if (windowsServiceName != null && !shutdownByWindowsSCM)
        {
            if (AgServiceStopper.stopService(windowsServiceName))
            {
                return;
            }
        }
        // This makes repeated calls (from restart, clusterShutdown or notifyDeactivated) no-ops
        // once shutdown has begun.
        if (m_runState == 4 || m_runState == 5)
        {
            // already shutting down
            return;
        }

        if (null != m_clusterTimerMgr)
            m_clusterTimerMgr.stopTimerManager();

        // Unregistration and stopping the applications happen while the listeners are still open.
        // The listeners are closed only by the thread started at the end.
        unregisterFromCacheMgr();
        unregisterFromLoadMgr();
        unregisterRemoteObjects();

        stopApplications();

        String shutdownMessage =
                HttpdRsrc.getIC().buildMessage(10, getIdentifier(), null);
        System.out.println(shutdownMessage);
        System.out.flush();
 
        // The state is set before the thread starts, so a nested or concurrent call to shutdown
        // returns at the check above.
        m_runState = 4;

        // Listeners that were never created are passed as null.
        httpdShutdownThread theThread =
            new httpdShutdownThread (this, m_listener_rt, m_listener_des,
                                     m_listener_admin, m_listener_rsa_rt,
                                     m_listener_rsa_des, m_listener_rsa_admin,
                                     m_listener_dsa_rt, m_listener_dsa_des,
				     m_listener_dsa_admin);
        theThread.start();
    }

    /**
     * Stops the JMQ broker process held in g_jmq_process. The stop command runs only while that
     * process is still alive. If the command exits non-zero and the broker is still running, the
     * process is destroyed.
     */
    private void shutdownJMQ()
    {
        String stopCmd = AGC.getJbrokerMQExecPath("jmqserv -stop");
        Process process = null;
        int exitCode = 0;
        try
        {
            // Process.exitValue throws IllegalThreadStateException instead of blocking when the
            // process has not ended. That exception is the "still running" test, both here and
            // below.
            try
            {
                // throws IllegalThreadStateException while the JMQ
                // process is still running
                exitCode = g_jmq_process.exitValue();
            }
            catch (IllegalThreadStateException ie)
            {
                process = Runtime.getRuntime().exec(stopCmd);
                // The stop command's stdin is closed at once because nothing is written to it.
                process.getOutputStream().close();
                g_stopInputStrCsr =
                    new StreamConsumer(process.getInputStream(), true);
                g_stopErrStrCsr =
                    new StreamConsumer(process.getErrorStream(), false);

                // Wait for the process to terminate:
                exitCode = process.waitFor();
                if (m_jms_debug > 1)
                {
                    System.out.println("JMS server stop process " +
                        "terminated with exitcode " + exitCode);
                }

                // A non-zero exit from the stop command alone does not force a kill. The broker is
                // destroyed only if it is still alive at this point.
                if (exitCode != 0)
                {
                    try
                    {
                        // still running if this throws
                        // IllegalThreadStateException
                        exitCode = g_jmq_process.exitValue();

                    }
                    catch (IllegalThreadStateException ille)
                    {
                        g_jmq_process.destroy();
                        if (m_jms_debug > 0)
                        {
                            System.out.println("JMS server could not be " +
                                               "shut down normally, " +
                                               "forcibly terminated the " +
                                               "process ");
                        }
                    }
                }
            }

            // The broker reference is cleared on every path that gets past the exec, whether the
            // broker had already exited, was stopped, or was destroyed.
            g_jmq_process = null;
        }
        catch (IOException ex)
        {
            String msg = ex.getMessage();
            if (msg == null || msg.length() == 0)
            {
                msg = ex.toString();
            }
            System.out.println(HttpdRsrc.getIC().buildMessage(176, msg, null));
            // now we can't even stop jmq
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
            System.out.println(HttpdRsrc.getIC().buildMessage(179, ""+process.exitValue(), null));
        }
        finally
        {
            // All four stream consumers are shut down and cleared, including the ones created when
            // the broker was started, whatever the outcome above.
            if (g_startInputStrCsr != null)
            {
                g_startInputStrCsr.shutdown();
                g_startInputStrCsr = null;
            }

            if (g_stopInputStrCsr != null)
            {
                g_stopInputStrCsr.shutdown();
                g_stopInputStrCsr = null;
            }

            if (g_startErrStrCsr != null)
            {
                g_startErrStrCsr.shutdown();
                g_startErrStrCsr = null;
            }

            if (g_stopErrStrCsr != null)
            {
                g_stopErrStrCsr.shutdown();
                g_stopErrStrCsr = null;
            }
        }
    }

    /**
     * Cluster variant of shutdown. It first deregisters this server from the cache manager and the
     * load balancer, then runs the normal shutdown.
     */
    public synchronized void clusterShutdown()
    {
        if (m_runState == 4 || m_runState == 5)
        {
            // already shutting down
            return;
        }

        // before anything else, shut this server down at the cache mgr
        // and the load balancer

        if (null != m_callback)
        {
            // A failure at the cache manager is only reported; the load balancer and the local
            // shutdown still proceed.
            AgiCacheMgrAdmin cacheMgrAdmin = m_callback.getCacheMgrAdmin();
            try{
                if (null != cacheMgrAdmin)
                    cacheMgrAdmin.shutdown(m_serverName, "<CACHE_MGR_SHUTDOWN_KEY>");
            }
            catch(Exception e)
            {
                System.out.println(HttpdRsrc.getIC().buildMessage(41,
                                   m_serverName, e.toString()));
            }
            // The callback and m_LB are cleared even when their shutdown calls fail, so a second
            // clusterShutdown does not call them again.
            m_callback = null;
        }
        try
        {
            if (null != m_LB)
                m_LB.shutdown();
        }
        catch(Exception e)
        {
            System.out.println(HttpdRsrc.getIC().buildMessage(41, m_serverName,
                               e.toString()));
        }
        m_LB = null;

        shutdown();
    }

    /**
     * Sets m_restarting and then runs the normal shutdown. Any early return inside shutdown still
     * leaves the flag set.
     */
    public synchronized void restart()
    {
        errlog("restarting at " + (new Date()) + ".");

        m_restarting = true;
        shutdown();
    }

    /**
     * Starts an orderly deactivation; this is allowed only from state 1. Completion arrives
     * through notifyDeactivated, which receives doShutdown and doRestart through the deactivator.
     */
    public synchronized void deactivate(boolean doShutdown, boolean doRestart)
    {
        if (m_runState != 1)
            return;

        System.out.println(HttpdRsrc.getIC().getString(139));
        m_runState = 2;
        unregisterFromLoadMgr();
        HttpdDeactivator deactivator =
            new HttpdDeactivator(this, doShutdown, doRestart);
        m_sessmgr.deactivate(deactivator);
        if(null != m_remoteServer)
            m_remoteServer.deactivate();
        // The EJB session is always removed in the finally block, even when a listener throws.
        if (runServerAgents()) {
            EJBSession s = (EJBSession) getEJBSession();
            try {
                AgiServer srv = s.getAgiServer();
                srv.fireServerDeactivatingListeners();
            } finally {
                s.removeEJBSession();
            }
        }
    }

    /**
     * Called once session deactivation is done. Calls outside state 2 are ignored. If both flags
     * are true, doRestart wins.
     */
    public synchronized void notifyDeactivated(boolean doShutdown,
            boolean doRestart)
    {
        if (m_runState != 2)
            return;
        System.out.println(HttpdRsrc.getIC().getString(140));
        m_runState = 3;
        if (runServerAgents()) {
            EJBSession s = (EJBSession) getEJBSession();
            try {
                AgiServer srv = s.getAgiServer();
                srv.fireServerDeactivatedListeners();
            } finally {
                s.removeEJBSession();
            }
        }
        if (doRestart)
            restart();
        else
            if (doShutdown)
                shutdown();
    }


    /**
     * Walks every registered webbase database and closes its idle connections.
     */
    public synchronized void disconnectIdleDBConnections()
    {
        Enumeration elms = AgWebbaseMgr.getWebbaseMgr().getDatabases();
        while (elms.hasMoreElements())
        {
            AmbryWebbase wb = (AmbryWebbase) elms.nextElement();
            wb.closeIdleConnections();
        }
    }

    public void debug(boolean onoff)
    {
        m_tracep = onoff;
    }

    public final boolean isTrace()
    {
        return m_tracep;
    }

    public void trace(Client client, String msg)
    {
        if (m_tracep && m_logger != null)
            m_logger.trace(client, msg);
    }

    public void trace(String msg)
    {
        if (m_tracep && m_logger != null)
            m_logger.trace(msg);
    }

    /**
     * m_logger may be null, but m_statistics is used without a check, so it must be set before any
     * request is logged.
     */
    public void log(Client client, Request request, Reply reply, int nbytes,
            long duration)
    {
        if (m_logger != null)
            m_logger.log(request, reply, nbytes, duration);
        m_statistics.updateStatistics(client, request, reply, nbytes, duration);
    }

    public void log(String msg)
    {
        if (m_logger != null)
            m_logger.log(msg);
    }

    public void errlog(Client client, String msg)
    {
        if (m_logger != null)
            m_logger.errlog(client, msg);
    }

    /**
     * Every message is prefixed with this server's identifier in brackets.
     */
    public void errlog(String msg)
    {
        if (m_logger != null)
            m_logger.errlog("[" + m_identifier + "] " + msg);
    }

    /**
     * The class name of "from" becomes the prefix, so from must not be null.
     */
    public void errlog(Object from, String msg)
    {
        if (m_logger != null)
            m_logger.errlog("[" + from.getClass().getName() + "]: " + msg);
    }

    public boolean isLogging()
    {
        if (m_logger != null)
            return m_logger.isLogging();
        else
            return false;
    }

    public boolean isErrorLogging()
    {
        if (m_logger != null)
            return m_logger.isErrorLogging();
        else
            return false;
    }
    public boolean isTraceLogging()
    {
        if (m_logger != null)
            return m_logger.isTraceLogging();
        else
            return false;
    }

    /**
     * Fatal error; print the offending message to the user and exit.
     */
    public void fatal(Throwable e, String msg)
    {
        System.out.println(HttpdRsrc.getString(6));
        System.out.println(getClass().getName() + ": " + msg);
        e.printStackTrace();
        // System.exit never returns, so callers need no recovery path after fatal.
        System.exit(1);
    }

    /**
     * Fatal error; print the offending message to the user and exit.
     */
    public void fatal(String msg)
    {
        System.out.println(HttpdRsrc.getString(6));
        System.out.println(getClass().getName() + ": " + msg);
        System.exit(1);
    }

    /**
     * Print a warning to the user and continue.
     */
    public void warning(String msg)
    {
        System.out.println(HttpdRsrc.getIC().buildMessage(7, msg, null));
    }

    public void warning(Exception e, String msg)
    {
        System.out.println(HttpdRsrc.getIC().buildMessage(7, msg, null));
        e.printStackTrace();
    }
    /**
     * look for the property setting. If not found, use the host name,
     * by default
     */
    public String getCertHostname()
    {
        // If the property is set, it overrides the host name used to pick certificates. Otherwise
        // the value of getHost() is used.
        return m_props.getString(this, HTTPS_LISTEN_CERT_HOSTNAME_P, getHost());
    }

    /**
     * Builds the HTTPS listeners without starting them. An RSA listener whose port is also used by
     * an enabled DSA listener is built with its sixth argument true and serves that port alone.
     * The DSA listener for that port is then not built.
     */
    private void createHTTPSListeners()
    {
        String certhostname = getCertHostname();
        // Example: rsa_rt = 443, dsa_des = 443, and DSA des enabled. isRSASinglePortRT is then
        // true and isDSASinglePortDES is true, so only the RSA rt listener is built for 443.
        boolean isRSASinglePortRT = (m_https_port_rsa_rt == m_https_port_dsa_rt && m_listen_HTTPS_DSA_rt) ||
                                    (m_https_port_rsa_rt == m_https_port_dsa_des && m_listen_HTTPS_DSA_des) ||
                                    (m_https_port_rsa_rt == m_https_port_dsa_admin && m_listen_HTTPS_DSA_admin);
        boolean isRSASinglePortDES = (m_https_port_rsa_des == m_https_port_dsa_des && m_listen_HTTPS_DSA_des) ||
                                     (m_https_port_rsa_des == m_https_port_dsa_rt && m_listen_HTTPS_DSA_rt) ||
                                     (m_https_port_rsa_des == m_https_port_dsa_admin && m_listen_HTTPS_DSA_admin);
        boolean isRSASinglePortADMIN = (m_https_port_rsa_admin == m_https_port_dsa_admin && m_listen_HTTPS_DSA_admin) ||
                                       (m_https_port_rsa_admin == m_https_port_dsa_rt && m_listen_HTTPS_DSA_rt) ||
                                       (m_https_port_rsa_admin == m_https_port_dsa_des && m_listen_HTTPS_DSA_des);
        // These flags are computed from the enable flags before any RSA listener is built. A later
        // RSA build failure does not change them.
        boolean isDSASinglePortRT = (m_https_port_dsa_rt == m_https_port_rsa_rt && m_listen_HTTPS_RSA_rt) ||
                                    (m_https_port_dsa_rt == m_https_port_rsa_des && m_listen_HTTPS_RSA_des) ||
                                    (m_https_port_dsa_rt == m_https_port_rsa_admin && m_listen_HTTPS_RSA_admin);
        boolean isDSASinglePortDES = (m_https_port_dsa_des == m_https_port_rsa_des && m_listen_HTTPS_RSA_des) ||
                                     (m_https_port_dsa_des == m_https_port_rsa_rt && m_listen_HTTPS_RSA_rt) ||
                                     (m_https_port_dsa_des == m_https_port_rsa_admin && m_listen_HTTPS_RSA_admin);
        boolean isDSASinglePortADMIN = (m_https_port_dsa_admin == m_https_port_rsa_admin && m_listen_HTTPS_RSA_admin) ||
                                       (m_https_port_dsa_admin == m_https_port_rsa_rt && m_listen_HTTPS_RSA_rt) ||
                                       (m_https_port_dsa_admin == m_https_port_rsa_des && m_listen_HTTPS_RSA_des);

        if (m_listen_HTTPS_RSA_rt)
        {
            try
            {
                if (isRSASinglePortRT)
                {
                    m_listener_rsa_rt = new HttpsListener(this, m_host, 
                        certhostname,
                        m_https_port_rsa_rt, true, true,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
                else
                {
                    m_listener_rsa_rt = new HttpsListener(this, m_host,
                        certhostname,
                        m_https_port_rsa_rt, true, false,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_rt),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                // Clearing the flag lets a later RSA listener on the same port try to bind for
                // itself, and it stops startHTTPSListeners from touching this one.
                m_listen_HTTPS_RSA_rt = false;
                System.err.println(errmsg);
            }
        }

        if (m_listen_HTTPS_RSA_des)
        {
            // The des listener is skipped when the rt listener is enabled on the same port. One
            // listener serves both.
            if ((!m_listen_HTTPS_RSA_rt) || (m_https_port_rsa_des != m_https_port_rsa_rt))
            {
                try
                {
                    if (isRSASinglePortDES)
                    {
                        m_listener_rsa_des = new HttpsListener(this, m_host,
                        certhostname,
                            m_https_port_rsa_des, true, true,
                            m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                    else
                    {
                        m_listener_rsa_des = new HttpsListener(this, m_host,
                        certhostname,
                            m_https_port_rsa_des, true, false,
                            m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                }
                catch(Exception ex)
                {
                    String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                    Integer.toString(m_https_port_rsa_des),
                                    AgoException.getExceptionMessage(ex));
                    errlog(errmsg);
                    m_listen_HTTPS_RSA_des = false;
                    System.err.println(errmsg);
                }
            }
        }

        if (m_listen_HTTPS_RSA_admin)
        {
            // The admin listener is skipped when either the rt or the des RSA listener is enabled
            // on the same port.
            if (((!m_listen_HTTPS_RSA_rt) || (m_https_port_rsa_admin != m_https_port_rsa_rt)) &&
                ((!m_listen_HTTPS_RSA_des) || (m_https_port_rsa_admin != m_https_port_rsa_des)))
            {
                try
                {
                    if (isRSASinglePortADMIN)
                    {
                        m_listener_rsa_admin = new HttpsListener(this, m_host,
                        certhostname,
                            m_https_port_rsa_admin, true, true,
                            m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                    else
                    {
                      m_listener_rsa_admin = new HttpsListener(this, m_host,
                      certhostname,
                          m_https_port_rsa_admin, true, false,
                          m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                }
                catch(Exception ex)
                {
                    String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                    Integer.toString(m_https_port_rsa_admin),
                                    AgoException.getExceptionMessage(ex));
                    errlog(errmsg);
                    m_listen_HTTPS_RSA_admin = false;
                    System.err.println(errmsg);
                }
            }
        }

        // DSA listeners always pass false, true in the fifth and sixth arguments, where RSA
        // listeners pass true.
        if (m_listen_HTTPS_DSA_rt && (!isDSASinglePortRT))
        {
            try
            {
                m_listener_dsa_rt = new HttpsListener(this, m_host,
                certhostname,
                    m_https_port_dsa_rt, false, true,
                    m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
            }
            catch(Exception ex)
            {
                    String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                    Integer.toString(m_https_port_dsa_rt),
                                    AgoException.getExceptionMessage(ex));
                    errlog(errmsg);
                                m_listen_HTTPS_DSA_rt = false;
                                System.err.println(errmsg);
            }
        }

        if (m_listen_HTTPS_DSA_des)
        {
            // The DSA des listener is skipped when it shares a port with the enabled DSA rt
            // listener, or when an RSA listener already covers its port.
            if (((!m_listen_HTTPS_DSA_rt) || (m_https_port_dsa_des != m_https_port_dsa_rt)) &&
                (!isDSASinglePortDES))
            {
                try
                {
                    m_listener_dsa_des = new HttpsListener(this, m_host,
                    certhostname,
                        m_https_port_dsa_des, false, true,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
                catch(Exception ex)
                {
                        String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                        Integer.toString(m_https_port_dsa_des),
                                        AgoException.getExceptionMessage(ex));
                        errlog(errmsg);
                                        m_listen_HTTPS_DSA_des = false;
                                        System.err.println(errmsg);
                }
            }
        }

        if (m_listen_HTTPS_DSA_admin)
        {
            // The DSA admin listener needs a port distinct from the enabled DSA rt and des
            // listeners, and from every enabled RSA listener.
            if (((!m_listen_HTTPS_DSA_rt) || (m_https_port_dsa_admin != m_https_port_dsa_rt)) &&
                ((!m_listen_HTTPS_DSA_des) || (m_https_port_dsa_admin != m_https_port_dsa_des)) &&
                (!isDSASinglePortADMIN))
            {
                try
                {
                    m_listener_dsa_admin = new HttpsListener(this, m_host,
                    certhostname,
                        m_https_port_dsa_admin, false, true,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
                catch(Exception ex)
                {
                        String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                        Integer.toString(m_https_port_dsa_admin),
                                        AgoException.getExceptionMessage(ex));
                        errlog(errmsg);
                                        m_listen_HTTPS_DSA_admin = false;
                                        System.err.println(errmsg);
                }
            }
        }
    }

    /**
     * Starts whichever HTTPS listeners were built. A listener is null when it was skipped for a
     * shared port or failed to build. Start failures are only logged; the enable flag stays set
     * and the remaining listeners are still started.
     */
    private void startHTTPSListeners()
    {
        if (m_listen_HTTPS_RSA_rt && m_listener_rsa_rt != null)
        {
            try
            {
                m_listener_rsa_rt.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_rt),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
            }
        }
        if (m_listen_HTTPS_RSA_des && m_listener_rsa_des != null)
        {
            try
            {
                m_listener_rsa_des.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_des),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
            }
        }
        if (m_listen_HTTPS_RSA_admin && m_listener_rsa_admin != null)
        {
            try
            {
                m_listener_rsa_admin.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_admin),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
            }
        }

        if (m_listen_HTTPS_DSA_rt && m_listener_dsa_rt != null)
        {
            try
            {
                m_listener_dsa_rt.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_dsa_rt),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                        }
        }
        if (m_listen_HTTPS_DSA_des && m_listener_dsa_des != null)
        {
            try
            {
                m_listener_dsa_des.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_dsa_des),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                        }
        }
        if (m_listen_HTTPS_DSA_admin && m_listener_dsa_admin != null)
        {
            try
            {
                m_listener_dsa_admin.start();
            }
            catch(Exception ex)
           {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_dsa_admin),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                        }
        }
    }
}
