package com.syrorio.srv.http;

import com.syrorio.srv.ambry.AmbryThread;

/**
 * <p>
 * The SessionWatcher class is a thread that does sessions validation.
 */

class SilverSessionWatcher extends AmbryThread {

    private SilverSessionManager m_sessionManager;

    private int m_interval;

    private boolean m_debug;

    protected SilverSessionWatcher(int interval,
            SilverSessionManager sessionManager, boolean debug) {
        super("Session-Watcher");
        m_sessionManager = sessionManager;
        m_interval = interval;
        m_debug = debug;
        if (m_debug) {
            System.out.println("SilverSessionWatcher: m_interval="
                    + m_interval);
        }
    }

    public void run() {
        // Keep going as long as SessionManager.
        try {
            // Reads the manager's flag without synchronizing, so the loop may run one more pass
            // after shutdown. The check after sleep limits that.
            while (m_sessionManager.m_alive) {
                // Change our state to Idle
                markIdle("Idle");

                try {
                    // The interval is in seconds. An interrupt from shutdown only cuts the sleep
                    // short, and the m_alive check that follows ends the loop.
                    Thread.sleep(m_interval * 1000);
                } catch (InterruptedException ex) {
                    // Just loop around if someone is trying to interrupt
                    // this thread. The initiation of server termination
                    // should interrupt this thread.
                    // *** technically we should check for the "interrupted"
                    // *** flag and handle accordingly when that sort of thing
                    // *** happens
                }

                // ok, get out of this loop if the server is shutting down
                if (!m_sessionManager.m_alive) {
                    break;
                }

                markBusy("Checking for stuck or invalid sessions.");

                // Invoke the method in the session manager
                // that will validate the client IDs associated
                // with the sessions.
                if (m_debug) {
                    System.out
                            .println("SilverSessionWatcher.run: Validate the session clients.");
                }
                m_sessionManager.validateSessions(m_debug);
            }

            if (m_debug) {
                System.out.println("SilverSessionWatcher.run: Normal exit.");
            }
        } catch (Throwable ex) {
            System.out.println("SilverSessionWatcher.run: Abnormal exit: "
                    + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
