/*
 * Writes the HTTP server's access, error and trace messages to the webbase supplied by the webbase
 * manager, and each kind has its own on/off flag. initialize binds the server, reads the three
 * flags from the daemon properties and registers this logger for property changes. After that,
 * propertyChanged refreshes whichever flag changed. Failures inside the webbase are rethrown as
 * HTTPRuntimeException with the original message. When there is no webbase, nothing is logged.
 */
package com.syrorio.srv.http;

import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.daemon.DaemonProperties;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.Date;

/**
 * messages obtained from an AgiRequest and the AgiReply objects associated with
 * it and whatever information is maintained by the AgiServer associated with
 * this logger
 */

public class AgLogger extends Logger implements PropertyMonitoring
{
    /**
     * propertyChanged does not compare keys with these bare strings; it compares them with the
     * server-scoped names that m_props.getPropertyName returns.
     */
    public static final String LOGGING_P = "com.syrorio.srv.logger.logging";
    public static final String ERRLOGGING_P = "com.syrorio.srv.logger.errlogging";
    public static final String TRACELOGGING_P = "com.syrorio.srv.logger.tracelogging";

    static void dp(String str)
    {
        System.out.println(str);
    }
    /**
     * Both stay null until initialize runs, so propertyChanged must not be called before then.
     */
    protected httpd m_server;
    protected DaemonProperties m_props;
    /**
     * When the manager returns no webmaster this stays null, and every logging path then returns
     * without writing.
     */
    AmbryWebbase m_webbase;
    /**
     * These defaults match the ones used when the properties are read: access and error logging
     * on, trace logging off.
     */
    boolean m_logging = true;
    boolean m_errorLogging = true;
    boolean m_traceLogging = false;

    /**
     * Compares k with each flag's server-scoped property name and re-reads only the flag that
     * matches. Unknown keys are ignored, and the method returns true in every case.
     */
    public boolean propertyChanged(String k)
    {
        if (k.equals(m_props.getPropertyName(m_server, LOGGING_P))) {
            m_logging = m_props.getBoolean(m_server, LOGGING_P, true);
        } else if (k.equals(m_props.getPropertyName(m_server, ERRLOGGING_P))) {
            m_errorLogging = m_props.getBoolean(m_server, ERRLOGGING_P, true);
        } else if (k.equals(m_props.getPropertyName(m_server, TRACELOGGING_P))) {
            // Turning trace logging on or off also writes the same value to the server-wide
            // "com.syrorio.srv.trace" property, keeping the two in step.
            m_traceLogging = m_props.getBoolean(m_server, TRACELOGGING_P, false);
            DaemonProperties props = m_server.getProperties();
            props.putValue(
                m_server,
                "com.syrorio.srv.trace",
                new Boolean(m_traceLogging).toString());
        }
        return true;
    }

    /**
     * Copies the date's fields into a Timestamp with zero nanoseconds, so sub-second precision is
     * lost: 10:15:30.750 becomes 10:15:30.0. The deprecated getters and the deprecated constructor
     * use the same year-minus-1900 and zero-based month encoding, so the fields line up.
     */
    final static Timestamp createTimeStamp(Date date)
    {
        return new Timestamp(
            date.getYear(),
            date.getMonth(),
            date.getDate(),
            date.getHours(),
            date.getMinutes(),
            date.getSeconds(),
            0);
    }

    final static Timestamp createTimeStamp()
    {
        return createTimeStamp(new Date());
    }

    /**
     * A null date means the current time is used.
     */
    protected void logErrorMsg(Date d, String msg)
    {
        if (null != m_webbase && m_errorLogging) {
            try {
                Timestamp t =
                    (null == d ? createTimeStamp() : createTimeStamp(d));
                m_webbase.logErrorMsg(t, msg);
            } catch (Exception e) {
                // Any webbase failure reaches the callers of log and errlog as an unchecked
                // HTTPRuntimeException.
                throw new HTTPRuntimeException(this, "logErrorMsg", e.getMessage());
            }
        }
    }

    protected void logTraceMsg(String msg)
    {
        if (null != m_webbase && m_traceLogging) {
            try {
                m_webbase.logTraceMsg(msg);
            } catch (Exception e) {
                throw new HTTPRuntimeException(this, "logTraceMsg", e.getMessage());
            }
        }
    }

    /**
     * Writes one access record. A negative reply date is replaced by the current time.
     */
    public void log(Request req, Reply rep, int transfered, long elapsed)
    {
        if (null != m_webbase && m_logging) {
            Client client = req.getClient();
            String user = client.getUser().getName();
            Date date;
            long d = rep.getDate();
            if (d < 0) {
                date = new Date();
            } else {
                date = new Date(d);
            }
            Timestamp tm = createTimeStamp(date);
            InetAddress addr = client.getInetAddress();
            try {
                // The zone offset is passed in whole hours. getTimezoneOffset returns minutes, so
                // -120 becomes -2, and a 330-minute offset truncates to 5.
                m_webbase.logMsg(
                    tm,
                    user,
                    date.getTimezoneOffset()/60,
                    " - ",
                    addr.getHostAddress(),
                    req.getMethod(),
                    req.getURL().toString(),
                    req.getVersion(),
                    rep.getStatus(),
                    transfered,
                    null);
            } catch (Exception e) {
                throw new HTTPRuntimeException(this, "log", e.getMessage());
            }
        }
    }

    public void log(String message)
    {
        logErrorMsg(null, message);
    }

    public void errlog(Client client, String message)
    {
        // The client's string form and ": " are put in front, so the stored line says which client
        // it concerns.
        String msg = client.toString() + ": " + message;
        logErrorMsg(null, msg);
    }

    public void errlog(String message)
    {
        logErrorMsg(null, message);
    }

    public void trace(Client client, String message)
    {
        String msg = client.toString() + ": " + message;
        logTraceMsg(msg);
    }

    public void trace(String message)
    {
        logTraceMsg(message);
    }

    public void shutdown()
    {
    }

    public boolean isLogging()
    {
        return m_logging;
    }

    public boolean isErrorLogging()
    {
        return m_errorLogging;
    }

    public boolean isTraceLogging()
    {
        return m_traceLogging;
    }

    /**
     * Must run before any logging call or property callback. Registering as observer is the last
     * step, so callbacks only start once all three flags have their initial values.
     */
    public void initialize(httpd server)
    {
        m_server = server;

        m_webbase = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
        m_props = server.getProperties();
        m_logging = m_props.getBoolean(m_server, LOGGING_P, true);
        m_errorLogging = m_props.getBoolean(m_server, ERRLOGGING_P, true);
        m_traceLogging =
            m_props.getBoolean(m_server, TRACELOGGING_P, false);
        m_props.registerObserver(this);
    }
}
