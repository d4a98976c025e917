package com.syrorio.srv.http;

import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.srv.security.AgLoginContext;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * The server's pool of clients (each with its own thread). A connection goes to a free
 * client, or to a new one when none is free; a client goes back to the pool when its
 * connection ends, until the pool is shut down.
 */
public class ClientPool {
  private httpd m_server;
  private Map m_clients = new HashMap();          // Integer id -> ClientState
  /**
   * takeClient takes from the end and clientConnectionFinished adds to the end, so the most
   * recently freed client is reused first.
   */
  private LinkedList m_free = new LinkedList();   // free clients, last used first
  private int m_nextId = 0;
  private int m_connections = 0;
  private int m_busy = 0;
  private double m_loadAvg = 0;
  private boolean m_shutdown = false;
  private boolean m_debug;

  ClientPool(httpd server) {
    m_server = server;
    setDebug();
  }

  /** Reads the client debug level of the server again. */
  public void setDebug() {
    m_debug = m_server.getClientDebug() > 0;
  }

  /**
   * Callers hold the pool lock. This keeps m_busy equal to the number of BUSY clients. Each change
   * also updates the load average with weight 0.1: from 0 with 2 busy it becomes 0.2, then 0.38.
   * The average moves per status change, not per unit of time.
   */
  private void setStatus(ClientState cs, int status) {
    if (cs.status == ClientState.BUSY)
      m_busy--;
    if (status == ClientState.BUSY)
      m_busy++;
    cs.status = status;
    m_loadAvg = 0.9 * m_loadAvg + 0.1 * m_busy;
  }

  private synchronized Client takeClient() {
    // After shutdown no client is handed out, and the caller closes the socket.
    if (m_shutdown)
      return null;
    ClientState cs;
    if (m_free.isEmpty()) {
      // New identifiers only grow, so an identifier is not handed to a second client while the
      // counter keeps counting up.
      cs = new ClientState(m_nextId++);
      // ClientState starts BUSY. Without setting FREE first, setStatus below would decrement and
      // then increment, and the new client would never be counted busy.
      cs.status = ClientState.FREE;
      m_clients.put(cs.id, cs);
      cs.client = new Client(m_server, this, cs);
      if (m_debug)
        System.out.println("[POOL] new client " + cs.id + ", " + m_clients.size() + " clients");
    } else {
      cs = (ClientState) m_free.removeLast();
    }
    setStatus(cs, ClientState.BUSY);
    m_connections++;
    return cs.client;
  }

  private static void close(Socket s) {
    try {
      s.close();
    } catch (IOException e) {
    }
  }

  /** Serves a plain connection. */
  public void handleConnection(Socket s) {
    // Null once the pool is shut down; the connection is then closed without being served.
    Client c = takeClient();
    if (c == null)
      close(s);
    else
      c.bind(s);
  }

  /** Serves an SSL connection, with the login context of its client certificate if any. */
  public void handleConnection(Socket s, AgLoginContext lc, boolean valid) {
    Client c = takeClient();
    if (c == null) {
      close(s);
    } else {
      c.setCertificateLoginContext(lc);
      c.bind(s, valid);
    }
  }

  /** A kept connection waits for its next request. @return false to end it. */
  synchronized boolean notifyIdle(Client c) {
    // A false return ends the kept connection once shutdown has begun.
    setStatus(c.state, ClientState.IDLE);
    return !m_shutdown;
  }

  /** A kept connection got its next request. @return false to end it. */
  synchronized boolean notifyUse(Client c) {
    setStatus(c.state, ClientState.BUSY);
    return !m_shutdown;
  }

  /** A connection ended. @return true if the client stays in the pool. */
  synchronized boolean clientConnectionFinished(Client c) {
    // The status goes FREE even during shutdown, so the busy count still drops. The client rejoins
    // the free list only while the pool runs.
    setStatus(c.state, ClientState.FREE);
    if (m_shutdown)
      return false;
    m_free.addLast(c.state);
    return true;
  }

  /** A client thread ended. */
  synchronized void clientFinished(Client c) {
    // A thread that ends in the middle of a connection would otherwise stay counted as busy.
    if (c.state.status == ClientState.BUSY)
      setStatus(c.state, ClientState.FREE);
    m_free.remove(c.state);
    m_clients.remove(c.state.id);
    // Wakes shutdown, which waits until the map is empty.
    notifyAll();
  }

  /** Whether a client of that identifier lives in the pool. */
  public synchronized boolean clientExists(String id) {
    try {
      // The identifier is the decimal text of a client number. Other text, null included, throws
      // NumberFormatException here and matches no client.
      return m_clients.containsKey(Integer.valueOf(id));
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** Counts of clients (all, free, idle, busy) and of connections served. */
  public synchronized AgiStatistics getAgiStatistics() {
    AgoStatistics stats = new AgoStatistics("Client Pool", "Statistics for the client pool",
      new String[] { "Clients", "Free clients", "Idle clients", "Busy clients", "Connections" });
    // Each client is counted under 1 + status, so FREE, IDLE and BUSY go to entries 1, 2 and 3.
    // Entries 0 and 4 are set below.
    for (Iterator it = m_clients.values().iterator(); it.hasNext(); )
      stats.inc(1 + ((ClientState) it.next()).status);
    stats.set(0, m_clients.size());
    stats.set(4, m_connections);
    return stats;
  }

  /** The smoothed count of busy clients. */
  public synchronized double getLoadAvg() {
    return m_loadAvg;
  }

  /**
   * Stops the pool: free clients end at once; busy ones end when their connection ends, or
   * at once if forced. Waits up to the request timeout for them.
   */
  public synchronized void shutdown(boolean force) {
    // This is set first, so no client is handed out or put back on the free list while the clients
    // are being killed.
    m_shutdown = true;
    System.out.println(HttpdRsrc.getIC().buildMessage(44, String.valueOf(m_clients.size()), null));
    ClientState[] all = (ClientState[]) m_clients.values().toArray(new ClientState[0]);
    for (int i = 0; i < all.length; i++)
      all[i].client.kill(force);
    // The wait lasts at most the request timeout and checks once a second. Waiting releases the
    // lock, so ending clients can call clientFinished. An interrupt stops the wait early.
    long end = System.currentTimeMillis() + m_server.getRequestTimeOut();
    while (!m_clients.isEmpty() && System.currentTimeMillis() < end) {
      System.out.println(HttpdRsrc.getIC().buildMessage(45, String.valueOf(m_clients.size()), null));
      try {
        wait(1000);
      } catch (InterruptedException e) {
        break;
      }
    }
    // Clients still alive when the wait ends stay in the map; only the free list is emptied.
    m_free.clear();
    System.out.println(HttpdRsrc.getIC().getString(46));
  }
}
