package com.syrorio.srv.http;

import com.syrorio.srv.resources.HTTPResource;

import java.util.ArrayList;

/**
 * What a lookup through the resource tree found: the target resource, the filters met on
 * the way, or a reply the lookup produced itself (a redirect or an error).
 */
public class LookupResult {
  private HTTPResource m_target;
  private Reply m_reply;
  private ArrayList m_filters = new ArrayList();

  /**
   * The root may be null, and then there is no target until setTarget is called.
   */
  public LookupResult(HTTPResource root) {
    reset(root);
  }

  /** Starts a new lookup at the given resource (null clears everything). */
  public void reset(HTTPResource root) {
    // The reply and the filters are cleared too, so one result can serve the next lookup without
    // anything left over from the last one.
    m_target = root;
    m_reply = null;
    m_filters.clear();
  }

  public HTTPResource getTarget() {
    return m_target;
  }

  public void setTarget(HTTPResource target) {
    m_target = target;
  }

  public boolean hasReply() {
    return m_reply != null;
  }

  public Reply getReply() {
    return m_reply;
  }

  public void setReply(Reply reply) {
    m_reply = reply;
  }

  public void addFilter(HTTPFilter filter) {
    // Filters come back from getFilters in the order they were added.
    m_filters.add(filter);
  }

  /** The filters met on the way, outermost first, or null if none. */
  public HTTPFilter[] getFilters() {
    // This returns null rather than an empty array when no filter was met, so callers must check
    // for null.
    if (m_filters.isEmpty())
      return null;
    return (HTTPFilter[]) m_filters.toArray(new HTTPFilter[m_filters.size()]);
  }
}
