package com.syrorio.srv.http;

/**
 * Pairs a notification listener with the argument to pass to it
 */
class ClientNotifyCallback {
    /**
     * The constructor stores both values unchecked, so either may be null.
     */
    ClientNotification notification;
    Object arg;

    ClientNotifyCallback(ClientNotification notification, Object arg) {
        this.notification = notification;
        this.arg = arg;
    }
}
