/*
 * Runs a thread, started by the constructor, that blocks until notifyDeactivated clears the active
 * flag, and then passes the shutdown and restart flags given at construction to the server's
 * notifyDeactivated.
 */
package com.syrorio.srv.http;

import com.syrorio.srv.ambry.AmbryThread;

/**
 * Waits on its own thread until deactivation is signalled, then notifies the server.
 */
public class HttpdDeactivator implements Runnable {

  private AmbryThread m_thread;
  private httpd m_server;
  private boolean m_doShutdown;
  private boolean m_doRestart;
  /**
   * True from construction until notifyDeactivated clears it, after which the thread finishes.
   */
  private boolean m_active;

  public HttpdDeactivator(httpd server, boolean doShutdown, boolean doRestart) {
    m_server = server;
    m_doShutdown = doShutdown;
    m_doRestart = doRestart;
    m_active = true;
    m_thread = new AmbryThread(this, "Deactivator");
    m_thread.start();
  }

  public void run() {
    // Waiting starts again if an interrupt ends the wait early, because waitForDeactivation
    // swallows the InterruptedException.
    while (m_active) {
      waitForDeactivation();
    }
    m_server.notifyDeactivated(m_doShutdown, m_doRestart);
  }

  public synchronized void waitForDeactivation() {
    try {
      while (m_active) {
        // The loop rechecks the flag, so a wakeup that happens while the object is still active
        // does not end the wait.
        wait();
      }
    } 
    catch (InterruptedException ex) {
    }
  }

  public synchronized void notifyDeactivated() {
    m_active = false;
    // The flag is set before notify, so the thread that wakes sees it false and leaves both loops.
    notify();
  }
}
