// Stand-in for the ORB's TCPAddress: a host and port of an IIOP endpoint.
package com.syrorio.jbroker.api.transport;

public final class TCPAddress implements java.io.Serializable {
    public final String host;
    public final int port;

    public TCPAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
