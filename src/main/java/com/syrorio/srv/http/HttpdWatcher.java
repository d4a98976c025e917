/*
 * Runs a daemon thread that wakes once a minute and, while a watch file exists, writes server
 * diagnostics to a chosen stream. run loops forever, sleeping and then calling checkFile, which
 * returns whether the file exists. checkFile rereads the file only when its modification time
 * changes: a decimal bit mask from the first line and an output path from the second. When the
 * file is present, runAllChecks prints the client pool load average and then one section per set
 * flag. readWatchFile sets the mask in m_flags and the stream in m_ps, and every dump method reads
 * them.
 */
package com.syrorio.srv.http;

import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryResultBuffer;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.AmbryThreadLog;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.api.AgiSession;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

public class HttpdWatcher extends AmbryThread {

    // ------------------- constants
    public final static long g_sleepTime = 60000;
    /**
     * These are bit values for the first line of the watch file, which is read as a decimal
     * integer. For example, 5 selects threads and database connections, and 0 leaves only the load
     * average line.
     */
    public final static int g_threadsFlag = 0x01;
    public final static int g_sessionsFlag = 0x02;
    public final static int g_dbConnsFlag = 0x04;
    public final static int g_buffersFlag = 0x08;
    public final static int g_threadLogFlag = 0x10;

    private File m_watchFile;
    private long m_lastMod;
    private httpd m_server;
    private int m_flags;
    private PrintStream m_ps;

    public HttpdWatcher(File watchFile, httpd server) {
        super("Server-Debug-Watcher");
        m_watchFile = watchFile;
        m_server = server;
        // -1 stands for "not yet read", so the first sight of the file triggers readWatchFile.
        m_lastMod = -1;
        m_flags = 0;
        m_ps = System.out;
        setDaemon(true);
        setPriority(Thread.MAX_PRIORITY);
        markIdle("Idle");
    }

    public void run() {
        for (;;) {
            try {
                // The sleep comes before the first check, so nothing is written during the first
                // minute after start.
                sleep(g_sleepTime);

                if (checkFile())
                    runAllChecks();
            }
            catch (Exception ex) {
                System.out.println("watcher caught exception " + ex);
                ex.printStackTrace();
            }
        }
    }
    
    private boolean checkFile() throws Exception {
        if (m_watchFile.exists()) {
            long modTime = m_watchFile.lastModified();
            if (modTime != m_lastMod) {
                readWatchFile();
                m_lastMod = modTime;
                System.out.println("Watcher now logging; flags = " + m_flags);
                markIdle("Watching");
            }
            // This returns true even when the file is unchanged, so the checks repeat every minute
            // for as long as the file exists.
            return true;
        }
        else {
            // Resetting to -1 means a recreated file is read again even if it carries the old
            // time. Clearing m_ps does no harm here, because returning false skips every method
            // that writes to it.
            m_lastMod = -1;
            m_ps = null;
            markIdle("Idle");
            return false;
        }
    }
    
    private void readWatchFile() throws Exception {
        DataInputStream dis = new DataInputStream(new FileInputStream(m_watchFile));
        String flags = null;
        String outfile = null;
        try {
            flags = dis.readLine();
            outfile = dis.readLine();
        }
        catch (EOFException ex) { }
        dis.close();

        // All whitespace is removed, not just at the ends, so "1 6" parses as 16, the thread-log
        // flag alone. A failed parse throws before m_lastMod is updated, so the file is read again
        // on the next cycle.
        if (flags != null)
            m_flags = Integer.parseInt(stripWhiteSpace(flags));

        if (outfile != null) {
            // The file is opened in append mode, so each change to the watch file adds to an
            // existing output file instead of truncating it.
            PrintStream ps = new PrintStream(new FileOutputStream(outfile, true));
            m_ps = ps;
        }
        else
            m_ps = System.out;
    }

    private String stripWhiteSpace(String s) {
        int len = s.length();
        StringBuffer b = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c))
                b.append(c);
        }

        return b.toString();
    }

    private void runAllChecks() throws Exception {
        markBusy("Displaying Info");

        // The load average is printed on every pass, whatever m_flags holds.
        if (m_server.getClientPool() != null)
            dp("ClientPool Load Avg is: " + m_server.getClientPool().getLoadAvg());
        if ((m_flags & g_threadsFlag) != 0)
            dumpThreads();
        if ((m_flags & g_sessionsFlag) != 0)
            dumpSessions();
        if ((m_flags & g_dbConnsFlag) != 0)
            dumpDBConns();
        if ((m_flags & g_buffersFlag) != 0)
            dumpResultBuffers();
        if ((m_flags & g_threadLogFlag) != 0)
            dumpThreadLog();

        markIdle("Watching");
    }

    private void dumpThreads() {
        int tcount = Thread.activeCount();
        Thread[] tarray = new Thread[tcount];
        // enumerate can fill fewer slots than activeCount reported if threads end in between,
        // which is why the loop skips null entries.
        Thread.enumerate(tarray);
        
        dp("\nSilverStream Server: " + tcount + " Threads at " + new Date());
        dp("Name\tState\tSess ID\tStarted\tBusy");

        for (int i = 0; i < tcount; i++) {
            Thread thr = tarray[i];
            
            if (thr == null)
                continue;
            
            if (thr instanceof AmbryThread) {
                AmbryThread athr = (AmbryThread)thr;
                AgiSession sess = athr.getSession();
                dp(athr.getName() + "\t" +
                   athr.getStatus() + "\t" +
                   ((sess != null) ? sess.getID() : "") + "\t" +
                   new Date(athr.getStartTimeMillis()) + "\t" +
                   athr.getBusyElapsedMillis());
            }
            else
                dp(thr.getName());
        }
        m_ps.flush();
    }

    private void dumpSessions() {
        dp("\nSilverStream Server Sessions at " + new Date());
        dp("Sess ID\tUser\tLogged On\tHost\tState\tIdle\tVer\tLocale");

        Enumeration sessions = AgSessionID.enumerateSessions();
		
        while (sessions.hasMoreElements()) {
            AgiSession sess = (AgiSession)sessions.nextElement();
            dp(sess.getID() + "\t" +
               sess.getUserName() + "\t" +
               sess.isUserLoggedIn() + "\t" +
               sess.getHost() + "\t" +
               sess.getState() + "\t" +
               sess.getIdleTime() + "\t" +
               sess.getLocale());
        }
        m_ps.flush();
    }

    private void dumpDBConns() {
        dp("\nSilverStream Server Database Connections");

        AgWebbaseMgr mgr = AgWebbaseMgr.getWebbaseMgr();
        Enumeration dbNames = mgr.getDBNames();
        
        while (dbNames.hasMoreElements()) {
            String dbName = (String)dbNames.nextElement();
            AmbryWebbase wb = mgr.getWebbase(dbName);
            wb.dumpConnectionPools(m_ps);
        }
        m_ps.flush();
    }

    private void dumpResultBuffers() {
        AmbryResultBuffer.dumpAll(m_ps);
    }

    private void dumpThreadLog() {
        AmbryThreadLog.dumpLog(m_ps);
    }

    private void dp(String s) {
        m_ps.println(s);
    }
}
