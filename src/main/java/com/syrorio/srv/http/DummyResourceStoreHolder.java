package com.syrorio.srv.http;

import com.syrorio.srv.resources.ResourceStore;
import com.syrorio.srv.resources.ResourceStoreHolder;

/**
 * The holder of the server's root store: the server drops its root itself when it shuts
 * down, so it has nothing to do when the store closes.
 */
class DummyResourceStoreHolder implements ResourceStoreHolder {
  /**
   * This does nothing, because the server drops its root store itself when it shuts down.
   */
  public void notifyStoreShutdown(ResourceStore store) {
  }
}
