package com.syrorio.srv.http;

/**
 * Class to manage request timeout support
 */
class RequestTimeout {

    Client client;

    /**
     * Holds the client reference only; this class keeps no timer or timeout state of its own.
     */
    RequestTimeout(Client client) {
        this.client = client;
    }
}
