/*
 * Counts the server's traffic: each updateStatistics call adds one request, one error when the
 * reply status is 400 or more, the bytes sent and the duration, all under this object's lock.
 */
package com.syrorio.srv.http;

import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.srv.api.AgiHttpdStatistics;

/**
 * The request counters of the server: requests served, errors (status 400 and up), bytes
 * sent and milliseconds spent.
 */
class httpdStatistics implements AgiHttpdStatistics {
  /**
   * Indexes of the counters, in the order of the names given to AgoStatistics.
   */
  static final int REQUESTS = 0;
  static final int ERRORS = 1;
  static final int BYTES = 2;
  static final int MILLIS = 3;

  private AgoStatistics m_stats = new AgoStatistics("HTTP Server", "Statistics for the HTTP server",
    new String[] { "Requests", "Errors", "Bytes sent", "Milliseconds" });

  httpdStatistics(httpd server) {
  }

  synchronized void updateStatistics(Client client, Request request, Reply reply, int nbytes, long duration) {
    m_stats.inc(REQUESTS);
    if (reply.getStatus() >= 400)
      m_stats.inc(ERRORS);
    // A negative byte count, such as -1, adds nothing.
    m_stats.set(BYTES, m_stats.getValue(BYTES) + Math.max(nbytes, 0));
    m_stats.set(MILLIS, m_stats.getValue(MILLIS) + duration);
  }
}
