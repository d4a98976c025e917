package com.syrorio.srv.http;

/**
 * Listener for client connection termination
 */
public interface ClientNotification {
    /**
     * Tell the listener that the connection has been terminated.
     */
    public void connectionTerminationNotification(Object arg);
}
