// Stand-in for the ORB's security exception: a security service call failed.
package com.syrorio.jbroker.api.security;

public class SecurityException extends Exception {
    public SecurityException(String msg) {
        super(msg);
    }
}
