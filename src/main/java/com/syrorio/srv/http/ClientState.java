package com.syrorio.srv.http;

/**
 * The pool's record of one client: its identifier, the client, and whether it is free
 * (unbound), idle (bound, awaiting a request) or busy.
 */
class ClientState {
  /**
   * These must stay 0 to 2 in this order, because the pool's statistics count each client under 1
   * + status.
   */
  static final int FREE = 0;
  static final int IDLE = 1;
  static final int BUSY = 2;

  final int id;
  Client client;
  int status = BUSY;

  ClientState(int id) {
    this.id = id;
  }
}
