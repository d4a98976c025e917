package com.syrorio.srv.http;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.shr.util.LRUList;
import com.syrorio.shr.util.NonSyncLRUList;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgoSessionsStats;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.dbutil.AgUserLicenseException;
import com.syrorio.srv.mail.AgoMailSend;
import com.syrorio.srv.security.AgLoginContext;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * <p>
 * The session manager for the server.
 */

public class SilverSessionManager extends AmbryThread implements
        AgiTimerHandler {

    private SilverSessionWatcher m_sessionWatcher = null;

    private boolean debug;

    private boolean deepdebug;

    public final static int xSTAT_IDLE_CNT = 0;

    public final static int xSTAT_USED_CNT = 1;

    public final static int xSTAT_LIC_USED = 2;

    public final static int xSTAT_LIC_TOT = 3;

    public final static int xSTAT_SIZE = 4;

    private static int m_yieldcnt = 20;

    /**
     * Interval in milliseconds for the wait in run(); the constructor replaces it with half the
     * server session timeout, so an idle session is found at most about half a timeout after it
     * expires.
     */
    long m_wait = 150000L;

    protected boolean m_alive = false;

    private httpd m_server = null;

    /**
     * Number of sessions parked on m_freeList for reuse; it must always equal the length of that
     * list, because createSession trusts it before calling removeTail().
     */
    private int m_freeCount = 0;

    private LRUList m_freeList = null;

    /**
     * Number of sessions on m_idleList. markIdle, markBusy and markDying keep it in step with the
     * list and publish it as SESS_IDLE.
     */
    private int m_idleCount = 0;

    private LRUList m_idleList = null;

    private HttpdDeactivator m_deactivator = null;

    /**
     * Upper bound on used sessions below which a disconnected session is kept on the free list
     * instead of dropped. It is read from MAXSESSIONS_P (default 50) and can change at runtime
     * through propertyChanged.
     */
    private int m_maxCached = 0;

    private int m_usedCount = 0;

    private HashMap m_sessions = null;

    private int m_licenseCPU = 0;

    private int m_licenseMax = 1;

    /**
     * Licenses currently held. It only changes when m_licenseLimit is true, and it is kept within
     * 0..m_licenseMax by getLicense and putLicense.
     */
    private int m_licenseCnt = 0;

    /**
     * Set to false in the constructor and never set to true here, so getLicense and putLicense do
     * no counting unless something else sets it.
     */
    private boolean m_licenseLimit = false;

    private Date m_licenseExp = null;

    private Date m_licenseWarn = null;

    private Object m_licenseTimer = null;

    private int m_licWarnPerc = 100;

    /**
     * License count at which one warning is raised. It is only hit by exact equality in
     * getLicense, so the warning fires as the count passes that value on the way up.
     */
    private int m_licWarnCnt = 0;

    private int m_licWarnDays = 0;

    private static final String LICENSE_WARNPERCENT_P = "com.syrorio.srv.license.warnpercent";

    private static final String LICENSE_WARNDAYS_P = "com.syrorio.srv.license.warndays";

    private static final String LICENSE_WARNUSER_P = "com.syrorio.srv.license.warnmail.user";

    private static final String LICENSE_WARNSERV_P = "com.syrorio.srv.license.warnmail.server";

    AgiStatistics m_stats;

    public static final String MAXSESSIONS_P = "com.syrorio.srv.http.SilverSessionManager.maxSessions";

    /**
     * Time allowed per busy session when shutdown() joins this thread. For example, 3 busy
     * sessions give join(15000).
     */
    private static final int g_sessionTerminateTimeEst = 5000; // in milliseconds

    /**
     * <p>
     * Provides access to the server associated with this SilverSessionManager.
     */
    public httpd getServer() {
        return m_server;
    }

    /**
     * <p>
     * Gets the next license.
     * 
     * @return true
     */
    private boolean getLicense() throws SilverSessionException {
        // Returns true even when no limit applies, so the caller's m_haveLic flag records "license
        // held" in both cases.
        if (m_licenseLimit) {
            // This check runs before the increment, so the count never exceeds m_licenseMax. For
            // example, with max 10 the eleventh request throws and the count stays at 10.
            if (m_licenseCnt >= m_licenseMax) {
                // We have reached the number of simultaneous licenses
                // Generate the send back error....
                throw new SilverSessionException(HttpdRsrc.getIC(), 28);
            }
            m_licenseCnt++;
            m_stats.set(AgoSessionsStats.LIC_USED, m_licenseCnt);
            // Alert the management person that they are approaching the
            // limit
            if (m_licenseCnt == m_licWarnCnt)
                licenseWarnCount();
        }
        return true;
    }

    /**
     * <p>
     * Puts a license.
     * 
     * @return false
     */
    private boolean putLicense() {
        // The decrement is not checked against zero. Callers must call this only once per license
        // actually taken, or the count and the LIC_USED statistic go negative.
        if (m_licenseLimit) {
            m_licenseCnt--;
            m_stats.set(AgoSessionsStats.LIC_USED, m_licenseCnt);
        }
        // Always returns false so callers can write sess.m_haveLic = putLicense() in a single
        // step.
        return false;
    }

    /**
     * <p>
     * Creates a session with the specified name, and the specified login
     * context.
     */
    private synchronized SilverSession createSession(String sessname,
            AgLoginContext lc) throws SilverSessionException {
        SilverSession sess = null;
        // The license is taken before the try block, so every failure path inside, including the
        // deactivating check and the constructor, must hand it back through the finally clause.
        boolean haveLic = getLicense();
        try {

            // While a deactivation is pending, no new sessions are created. The license already
            // taken is released by the finally block because sess is still null at that point.
            if (m_deactivator != null) {
                throw new SilverSessionException(HttpdRsrc.getIC(), 139);
            }
            // Reuses the most recently freed session. disconnectSession pushes to the head and
            // this pops from the tail, so the oldest cached session is reused first.
            if (m_freeCount > 0) {
                sess = (SilverSession) m_freeList.removeTail();
                m_freeCount--;
                sess.reinit(lc, sessname);
            } else {
                sess = new SilverSession(this, lc, sessname);
            }
            sess.m_haveLic = haveLic;
            // Sessions are keyed by toString(), and every lookup and removal in this class must
            // use that same key.
            m_sessions.put(sess.toString(), sess);
            m_usedCount++;
            m_stats.set(AgoSessionsStats.SESS_USED, m_usedCount);
        }

        finally {
            // sess stays null only if an exception was thrown before a session was assigned, so
            // the license is returned exactly on failure.
            if ((sess == null))
                putLicense();
        }

        if (deepdebug) {
            debugout(sess, "Created (lic:" + m_licenseCnt + ")");
        }
        return sess;
    }

    /**
     * <p>
     * Finds the session specified by the specified session name.
     */
    synchronized SilverSession findSession(String sessname) {
        SilverSession sess = null;
        if (null != sessname) {
            sess = (SilverSession) m_sessions.get(sessname);

            if (null != sess) {
                // An invalid session is treated as absent but is left in the map; it is cleaned up
                // on a later idle or disconnect.
                if (sess.isValid()) {
                    sess.m_isNew = false;
                } else {
                    sess = null;
                }
            }

            // This is the case where the session is still in the session
            // manager
            // list, but is clearly in the process of going away and is
            // not a session worth returning.
            if (sess != null && sess.isStateDying()) {
                if (debug)
                    debugout(sess, "findSession found a DYING session");
                sess = null;
            }

        }
        return sess;
    }

    /**
     * <p>
     * Connects the session with the specified login context, and assigns a new
     * session name.
     */
    synchronized SilverSession connectSession(AgLoginContext lc)
            throws SilverSessionException {
        return connectSession(null, lc);
    }

    /**
     * <p>
     * Connects the session with the specified session name, and the specified
     * login context.
     */
    synchronized SilverSession connectSession(String sessname,
            AgLoginContext lc) throws SilverSessionException {
        SilverSession sess = null;

        if (null != sessname) {
            // Unlike findSession, this does not check isValid() and does not clear m_isNew. An
            // invalid but non-dying session is returned as it is.
            sess = (SilverSession) m_sessions.get(sessname);
        }

        // Check for the case where a session termination is in progress...
        if (sess != null && sess.isStateDying()) {
            if (debug)
                debugout(sess, "connectSession found a DYING session");
            sess = null;
        }
        // Covers a null name, an unknown name and a dying session. A new session is created under
        // the requested name, which may be null.
        if (sess == null) {
            sess = createSession(sessname, lc);
        }

        // Update statistics...
        sess.m_stats.inc(AgoSessionsStats.CLIENT_CONN);
        m_stats.inc(AgoSessionsStats.CLIENT_CONN);

        return sess;
    }

    /**
     * <p>
     * Marks the session as dying.
     */
    private synchronized void markDying(SilverSession sess) {
        // The caller must hold the session on m_idleList. The count is decremented without
        // checking that remove() found anything, so calling this on a non-idle session corrupts
        // m_idleCount.
        m_idleList.remove(sess);
        m_idleCount--;
        m_stats.set(AgoSessionsStats.SESS_IDLE, m_idleCount);
        sess.setStateDying();
    }

    /**
     * <p>
     * Disconnects the session.
     */
    void disconnectSession(SilverSession sess) {
        if (deepdebug) {
            debugout(sess, "DisconnectSession");
        }
        if (sess != null) {
            try {
                // Termination runs outside the manager lock. Only the map and counter updates
                // below need the lock.
                sess.terminateSession();
                synchronized (this) {
                    m_sessions.remove(sess.toString());
                    m_usedCount--;
                    m_stats.set(AgoSessionsStats.SESS_USED, m_usedCount);
                    if (deepdebug)
                        debugout(sess, "Removed (lic:" + m_licenseCnt + ")");
                    // Completes a pending deactivate() once the last used session is gone.
                    if (m_deactivator != null && m_usedCount == 0) {
                        if (debug)
                            debugout("disconnectSession "
                                    + "deactivating no more active sessions");
                        m_deactivator.notifyDeactivated();
                    }
                    // Compared after the decrement. For example, with m_maxCached at 50 and 49
                    // sessions still used, the terminated session is recycled onto the free list.
                    if (m_usedCount < m_maxCached) {
                        sess.setStateFree();
                        m_freeList.toHead(sess);
                        m_freeCount++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Change the session state to idle.
     */
    void markIdle(SilverSession sess, Client cli) {
        if (deepdebug) {
            debugout("markIdle: sess=<" + sess + "> cli=<" + cli + ">");
        }
        // Happens all the time in javasvr and capsvr...but we don't need to
        // do anything in this method...so don't take the synch lock...
        if (sess == null || (!sess.isStateBusy()))
            return;
        synchronized (this) {
            /*
             * This test should be unncessary (since AgAPI releases these
             * systems) but I am finding multiple release situations. I don't
             * think they're hurting anything but I am concerned that two
             * threads might come through with a session that is marked Idle.
             * One marks it Idle and is totally interleaved by another thread
             * that jumps in, calls Busy and then re-Idles, and then the delayed
             * thread comes back and does a second markIdle
             */
            if (sess.isStateBusy()) {
                // Each markBusy adds one to the busy count and each markIdle removes one. Only
                // when the last client leaves is the license returned and the session made idle.
                sess.m_busyCnt--;
                sess.disassociateClient(cli);
                sess.m_stats.inc(AgoSessionsStats.CLIENT_DISCONN);
                m_stats.inc(AgoSessionsStats.CLIENT_DISCONN);
                if (sess.m_busyCnt <= 0) {
                    sess.m_haveLic = putLicense();
                    // Clamped to zero so an unmatched extra markIdle cannot leave a negative count
                    // for the next markBusy.
                    sess.m_busyCnt = 0;
                    // Set first or markDying will be in a weird
                    // recursive state.
                    sess.setStateIdle();
                    sess.m_idleTime = System.currentTimeMillis();

                    // If we are exiting then clean up now.
                    if (sess.m_loggingOut || !sess.isValid()
                            || sess.m_maxInactiveInterval == 0) {
                        sess.setStateDying();
                    } else {
                        m_idleList.toHead(sess);
                        m_idleCount++;
                        m_stats.set(AgoSessionsStats.SESS_IDLE, m_idleCount);
                        if (deepdebug) {
                            debugout(sess, "Idle");
                        }
                        // The early return keeps an idle session from reaching the dying check and
                        // disconnect below.
                        return;
                    }
                }
            }
        }
        // I don't think this should be done in the synchronized block
        if (sess.isStateDying())
            disconnectSession(sess);
    }

    /**
     * Called for each client request on a session. An idle session is taken off the idle list and
     * gets its license back first. getLicense may throw before any state changes, which leaves the
     * session idle and unchanged.
     */
    void markBusy(SilverSession sess, Client cli) throws SilverSessionException {
        if (deepdebug) {
            debugout("markBusy: sess=<" + sess + "> cli=<" + cli + ">");
        }

        if (sess != null) {
            synchronized (this) {
                // If we are coming from an IDLE state then reset the times...
                if (sess.isStateIdle()) {
                    // Reacquire the license if the session gave it up
                    // while idle
                    if (!sess.m_haveLic) {
                        sess.m_haveLic = getLicense();
                    }
                    m_idleList.remove(sess);
                    m_idleCount--;
                    m_stats.set(AgoSessionsStats.SESS_IDLE, m_idleCount);
                    // Reset for this session
                    sess.m_idleTime = 0;
                }
                // We are in a BUSY state if we didn't come from an IDLE state
                if (deepdebug) {
                    debugout(sess, "Busy");
                }
                // Incremented for every caller, busy or not, so it must always be matched by a
                // markIdle.
                sess.m_busyCnt++;
                sess.associateClient(cli);
                sess.setStateBusy();
                updateLastAccessedTime(sess);
            }
        }
    }

    void updateLastAccessedTime(SilverSession sess) {
        sess.setLastAccessedTime(System.currentTimeMillis());
    }

    /**
     * <p>
     * Registers the license timer. When warndays is non-zero, the timer fires
     * that many days before the given date and carries the date itself as its
     * data.
     */
    private synchronized void licenseTimeoutSet(Date date, int warndays) {
        Date nextDate = null;
        // Fires early by warndays. The real expiry date is passed as timer data, so
        // handleTimerEvent can warn and then set the final timer.
        if (warndays != 0) {
            nextDate = date;
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, (0 - warndays));
            date = cal.getTime();
        }
        // This may be negative for a date already past. The timer is given that value as it is.
        long ms = date.getTime() - System.currentTimeMillis();

        // Handle a recursive call to timeoutSet
        licenseTimeoutClr();
        m_licenseTimer = null;

        m_licenseTimer = m_server.getTimer().registerTimer(ms, this, nextDate);
    }

    /**
     * <p>
     * Clears the timeout for the specified license.
     */
    private synchronized void licenseTimeoutClr() {
        if (m_licenseTimer != null)
            m_server.getTimer().recallTimer(m_licenseTimer);
        m_licenseTimer = null;
    }

    /**
     * <p>
     * Handles the firing of the timer.
     */
    public synchronized void handleTimerEvent(Object data, long time) {
        // Null data marks the expiry timer itself, which reloads licenses. A Date marks the
        // early-warning timer, which warns and then re-arms for the exact date with no lead time.
        if (data == null) {
            // No data then this is a license load
            updateLicenses();
        } else {
            // If there is data then it is just a countdown
            licenseWarnExpire((Date) data);
            // Now setup the register for the actual expire
            licenseTimeoutSet((Date) data, 0);
        }
    }

    private synchronized void updateLicenses() {
        licenseTimeoutClr();

        // Load warning parameters from the proeprties
        m_licWarnPerc = m_server.getProperties().getInteger(m_server,
                LICENSE_WARNPERCENT_P, -1);
        // Values outside 1..100, including the -1 default for an unset property, mean warn only at
        // the full count.
        if (m_licWarnPerc < 1 || m_licWarnPerc > 100)
            m_licWarnPerc = 100;

        m_licWarnDays = m_server.getProperties().getInteger(m_server,
                LICENSE_WARNDAYS_P, -1);
        if (m_licWarnDays < 0)
            m_licWarnDays = 0;

        try {
            Object[] info = new Object[2];
            // info is filled by the loader: element 0 is the expiry Date or null, and element 1 is
            // the CPU count Integer or null, which is stored as -1.
            m_licenseMax = AgUserLicense.loadLicenses(m_server, info);
            // JMX Add max license count for license statistics
            m_stats.set(AgoSessionsStats.LIC_TOTAL, m_licenseMax);
            // Must follow the assignment of m_licenseMax because the warning count is derived from
            // it.
            setLicWarnCnt(false);
            m_licenseExp = (Date) (info[0]);
            if (m_licenseExp != null) {
                licenseTimeoutSet(m_licenseExp, m_licWarnDays);
            }
            if (info[1] != null)
                m_licenseCPU = ((Integer) (info[1])).intValue();
            else
                m_licenseCPU = -1;
        } catch (AgUserLicenseException e) {
            m_server
                    .warning("Unable to initialize maximum session count; "
                            + e.getMessage());
            m_server.errlog("Unable to initialize maximum session count; "
                    + e.getMessage());
            // On a load failure the server is limited to a single license. The expiry timer and
            // warning count keep their earlier values.
            m_licenseMax = 1;
            // Reset the max license count for the statistics
            m_stats.set(AgoSessionsStats.LIC_TOTAL, m_licenseMax);
        }
    }

    private void setLicWarnCnt(boolean incr) {
        if (incr) {
            // Raises the threshold by 5 points, capped at 100. For example, 92 becomes 97 and 97
            // becomes 100.
            m_licWarnPerc = m_licWarnPerc > 95 ? 100 : m_licWarnPerc + 5;
        }
        // Insure atleast 2
        if (m_licWarnPerc == 100)
            m_licWarnCnt = m_licenseMax;
        else
            m_licWarnCnt = (int) (m_licenseMax * (m_licWarnPerc / 100.0));
        if (m_licWarnCnt < 2)
            m_licWarnCnt = 2;
    }

    private void licenseWarnMail(String title, String msg) {
        String warnUser = m_server.getProperties().getString(m_server,
                LICENSE_WARNUSER_P, null);
        String warnServ = m_server.getProperties().getString(m_server,
                LICENSE_WARNSERV_P, null);
        // if the users not specified then return
        if (warnUser != null && warnUser.length() > 0) {
            if (warnServ != null && warnServ.length() > 0) {
                AgoMailSend mail = new AgoMailSend();
                try {
                    mail.addToAddress(null, warnUser);
                    mail.setSubject(title);
                    mail.setFrom("SilverStream Server", m_server.getHost());
                    mail.addPlainTextPart(msg);
                    mail.submitMessage(warnServ);
                } catch (Exception e) {
                    m_server.warning("Unable to send license warning message to " + warnUser);
                }
            }
        }
    }

    private void licenseWarnCount() {
        String msg = "Connected User License count(" + m_licenseCnt + ") "
                + "has reached " + m_licWarnPerc + "% of the maximum("
                + m_licenseMax + ").";
        m_server.warning(msg);
        m_server.errlog(msg);
        licenseWarnMail("License limit warning", msg);
    }

    private void licenseWarnExpire(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);
        cal.setTime(date);
        String msg = "Connected User License will expire on "
                + fmt.format(cal.getTime());
        m_server.warning(msg);
        m_server.errlog(msg);
        licenseWarnMail("License expiration warning", msg);
    }

    /**
     * <p>
     * Called on the execution of the thread.
     */
    public void run() {
        if (debug)
            debugout("Start");
        while (m_alive) {
            // Build up a list of the sessions that need to be timed out.
            // We will then call disconnectSession() on all of these
            // sessions.
            Vector sessionsToTimeout = new Vector();

            synchronized (this) {
                // The wait releases the manager lock, so other threads can change sessions while
                // this thread sleeps. notify() from shutdown or deactivate ends the wait early.
                markIdle("Idle");
                try {
                    // Sleep until the next check or until notified.
                    wait(m_wait);
                } catch (Exception e) {
                }

                markBusy("Checking for idle sessions");

                // Look through the idle sessions and check for any
                // that have been idle too long.
                SilverSession nextSess;
                for (SilverSession sess = (SilverSession) m_idleList.getHead(); sess != null; sess = nextSess) {
                    // Save next session BEFORE the call to markDying() below,
                    // because sess will be removed from the list by markDying()
                    nextSess = (SilverSession) m_idleList.getNext(sess);

                    // Check if the session has been idle longer than its
                    // maximum inactive interval (plus half a second).
                    if (sess.m_maxInactiveInterval != (-1)) {
                        // The interval is in seconds, with a half-second margin. For example, 30 s
                        // expires once the session has been idle for more than 30500 ms.
                        if ((System.currentTimeMillis() - sess.m_idleTime) > ((sess.m_maxInactiveInterval * 1000L) + 500L)) {
                            // Yep, it has been too long...
                            markDying(sess);

                            // Add this session to list of sessions to be
                            // timed out. This has to be done outside
                            // the synchronized on "this".
                            sessionsToTimeout.add(sess);
                        }
                    }

                }
            }
            // This has to be done outside the synchronized on "this",
            // otherwise we will get a deadlock. This is because
            // disconnectSession() will get the lock again.
            markBusy("Disconnecting sessions");
            for (int ii = 0; ii < sessionsToTimeout.size(); ii++) {
                SilverSession sess = (SilverSession) sessionsToTimeout
                        .elementAt(ii);
                disconnectSession(sess);
            }
        }

        synchronized (this) {
            markBusy("Exiting");

            SilverSession sess;
            // Drains the idle list from the tail while still holding the lock, because markDying
            // removes each session from the list. This thread already owns the monitor, so
            // disconnectSession can lock it again. Busy sessions are not drained here.
            while (null != (sess = (SilverSession) m_idleList.getTail())) {
                markDying(sess);
                disconnectSession(sess);
            }
            if (debug)
                debugout("Stop");
        }
    }

    /**
     * <p>
     * Shuts down the session manager.
     */
    synchronized void shutdown() {
        // m_alive causes run() to get out of the
        // top level loop.
        m_alive = false;

        if (m_sessionWatcher != null) {
            try {
                // m_sessionWatcher returns from the sleep() call
                // because of a throwable InterruptedException
                m_sessionWatcher.interrupt();
            } catch (Throwable tt) {
            }
        }
        // We don't need to listen to the related timers
        licenseTimeoutClr();

        // Cause the wait() call returns in the run()
        // method below.
        notify();

        // The following chunk of code is designed to
        // calculate the maximum about of time for the
        // currently running sessions to complete, and
        // tell the join() call to wait for the maximum
        // time.
        int busyCount = (m_usedCount - m_freeCount);
        if (busyCount <= 0)
            busyCount = 1;
        long joinTime = busyCount * g_sessionTerminateTimeEst;

        // Put join in a try/catch.
        try {
            // Blocks the caller until run() finishes or joinTime passes. The caller holds this
            // lock, but run()'s wait releases it.
            join(joinTime);
        }
        // We should never get the following!
        catch (InterruptedException ex) {
        }
    }

    /**
     * <p>
     * Interface to the server used to deactivate the session.
     */
    synchronized void deactivate(HttpdDeactivator deactivator) {
        m_deactivator = deactivator;
        // Wakes the run loop so it can continue promptly after the deactivator is set.
        notify();
        // With nothing in use, deactivation completes at once. Otherwise the last
        // disconnectSession completes it.
        if (m_usedCount == 0) {
            if (debug)
                debugout("deactivate no active sessions");
            m_deactivator.notifyDeactivated();
        }
    }

    /**
     * <p>
     * Snapshot method for debugging. When an internal error is encountered,
     * this method can be manually called to determine the current state of the
     * session manager and all its associated sessions.
     */
    public synchronized AgMetaData snapshot() {
        AgMetaData res = new AgMetaData();
        res.setType("List");
        Iterator iterator = m_sessions.values().iterator();
        while (iterator.hasNext()) {
            SilverSession sess = (SilverSession) iterator.next();
            AgMetaData sessMeta = sess.snapshot();
            res.addChild(sessMeta);
        }
        return res;
    }

    /**
     * <p>
     * Gets the statistics of the session manager.
     */
    public synchronized int[] getStatistics() {
        int[] stats = new int[xSTAT_SIZE];
        stats[xSTAT_IDLE_CNT] = (int) (m_stats
                .getValue(AgoSessionsStats.SESS_IDLE));
        stats[xSTAT_USED_CNT] = (int) (m_stats
                .getValue(AgoSessionsStats.SESS_USED));
        stats[xSTAT_LIC_USED] = (int) (m_stats
                .getValue(AgoSessionsStats.LIC_USED));
        stats[xSTAT_LIC_TOT] = (int) (m_stats
                .getValue(AgoSessionsStats.LIC_TOTAL));
        return stats;
    }

    /**
     * <p>
     * Gets the statistics of the session manager.
     */
    public AgiStatistics getAgiStatistics() {
        // Returns a copy so callers cannot change the live counters. getSessionMgrStatistics hands
        // out the live object instead.
        return (AgiStatistics) m_stats.clone();
    }

    /**
     * Get the callers reference to the SessionsStats object.
     */
    public AgiStatistics getSessionMgrStatistics() {
        return m_stats;
    }

    public Enumeration getIds() {
        // Iterates the live map values without the manager lock, so concurrent session changes
        // during the enumeration are not guarded.
        return new SessionIdEnumeration(m_sessions.values().iterator());
    }

    public HttpSession getSession(String sessionId) {
        HttpSession session;

        synchronized (this) {
            session = (HttpSession) m_sessions.get(sessionId);
        }

        return session;
    }

    /**
     * <p>
     * Constructs a SilverSessionManager.
     */
    SilverSessionManager(httpd server) {
        super("Session-Manager");
        markBusy("Initializing");

        m_server = server;

        // Construct the statistics object...
        m_stats = new AgoStatistics("Session Manager",
                "Statistics for All Sessions", AgoSessionsStats.getDescriptor());

        m_licenseLimit = false;
        // Halving means an expired idle session is reclaimed within about half a timeout after its
        // limit passes.
        m_wait = server.getSessionTimeOut() / 2;
        m_maxCached = server.getProperties().getInteger(server, MAXSESSIONS_P,
                50);
        // Initial capacity only; the map grows as sessions are added.
        m_sessions = new HashMap(m_maxCached / 4);
        m_idleList = new NonSyncLRUList();
        m_freeList = new NonSyncLRUList();

        m_alive = true;

        debug |= (server.getClientDebug() > 0);
        deepdebug |= (server.getClientDebug() > 1);
        if (debug) {
            debugout("License:" + "  ConnUser(" + m_licenseMax + ")" + "  CPU("
                    + m_licenseCPU + ")" + "  Exp-Date(" + m_licenseExp + ")"
                    + "  Cach-Sess(" + m_maxCached + ")" + "  TimeOutWait("
                    + m_wait + ")" + "  Warn-Perc(" + m_licWarnPerc + "%)");
        }
    }

    /**
     * <p>
     * This method checks if the following properties were changed:
     * "com.syrorio.srv.http.SilverSessionManager.maxSessions" (maxCached) or,
     * "com.syrorio.srv.client.debug" (debug)
     */
    protected boolean propertyChanged(String name) {
        DaemonProperties props = m_server.getProperties();
        if (name.equals(props.getPropertyName(m_server, MAXSESSIONS_P))) {
            m_maxCached = props.getInteger(m_server, MAXSESSIONS_P, m_maxCached);
            if (debug)
                debugout("MaxCached changed to: " + m_maxCached);
        } else if (name.equals(props.getPropertyName(m_server,
                "com.syrorio.srv.client.debug"))) {
            debug = (m_server.getClientDebug() > 0);
            deepdebug = (m_server.getClientDebug() > 1);
        }
        return true;
    }

    void debugout(String s) {
        System.out.println("[SESSMANAGER] " + s);
    }

    void debugout(SilverSession sess, String s) {
        System.out.println("[SESS-" + sess.getId() + "] " + s);
    }

    protected void validateSessions(boolean debug) {
        if (debug)
            System.out.println("SilverSessionManager.validateSessions: entry");
        Vector sessionsToDisconnect = new Vector();
        ClientPool cp = m_server.getClientPool();

        SilverSession sess = null;
        // Candidates are only marked dying and collected while the lock is held. They are
        // disconnected after the lock is released, the same way run() handles expiry.
        synchronized (this) {
            Iterator it = m_sessions.values().iterator();
            while (it.hasNext()) {
                boolean shouldDisconnectSession = false;
                sess = (SilverSession) it.next();
                // We need to be concerned only with BUSY sessions
                if (sess.isStateBusy()) {
                    String[] sessionClients = sess.getClients();
                    if ((sessionClients == null) || (sessionClients.length == 0)) {
                        // 'sessionClients' can be NULL or empty, though
                        // it should not be so.
                        shouldDisconnectSession = true;
                        if (debug) {
                            System.out
                                    .println("SilverSessionManager.validateSessions: sess=<"
                                            + sess
                                            + "> "
                                            + "will be disconnected (BUSY state but no clients).");
                        }
                    } else {
                        for (int ii = 0; ii < sessionClients.length; ii++) {
                            // don't bother checking the "NULL" client names
                            if (!sessionClients[ii].equals("NULL")) {
                                if (!cp.clientExists(sessionClients[ii])) {
                                    shouldDisconnectSession = true;
                                    if (debug) {
                                        System.out
                                                .println("SilverSessionManager.validateSessions: sess=<"
                                                        + sess
                                                        + "> "
                                                        + "will be disconnected (associated with invalid client ID "
                                                        + sessionClients[ii]
                                                        + ")");
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    if (shouldDisconnectSession) {
                        // Marking the session dying under the lock keeps findSession and
                        // connectSession from returning it before it is disconnected.
                        sess.setStateDying();
                        sessionsToDisconnect.add(sess);
                    }
                }
            }
        }
        for (int ii = 0; ii < sessionsToDisconnect.size(); ii++) {
            sess = (SilverSession) sessionsToDisconnect.elementAt(ii);

            if (debug) {
                System.out
                        .println("SilverSessionManager.validateSessions: disconnect session <"
                                + sess + ">");
            }

            disconnectSession(sess);
        }
    }

    /*
     * Kicks off SilverSessionWatcher thread.
     */
    protected void startSessionWatcher(int interval, boolean debug) {
        // Only the first call starts a watcher. Later calls ignore their interval and debug
        // arguments.
        if (m_sessionWatcher == null) {
            m_sessionWatcher = new SilverSessionWatcher(interval, this, debug);
            m_sessionWatcher.start();
        }
    }
}
