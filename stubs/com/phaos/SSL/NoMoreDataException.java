// Stand-in for the Phaos SSL library's NoMoreDataException: the peer closed the connection during the handshake.
package com.phaos.SSL;

import java.io.IOException;

public class NoMoreDataException extends IOException {
    public NoMoreDataException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
