// Stand-in for the Phaos SSL library's SSLServerSocket: a listening TCP socket whose connections take a JSSE layer.
package com.phaos.SSL;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class SSLServerSocket extends ServerSocket {
    private final SSLParams m_params;
    private final SSLContext m_ctx;

    public SSLServerSocket(int port, int backlog, SSLParams params) throws IOException, GeneralSecurityException {
        this(port, backlog, null, params);
    }

    public SSLServerSocket(int port, int backlog, InetAddress addr, SSLParams params)
        throws IOException, GeneralSecurityException {
        super(port, backlog, addr);
        m_params = params;
        try {
            m_ctx = params.createContext(true);
        } catch (IOException | GeneralSecurityException e) {
            close();
            throw e;
        }
    }

    /** Accepts a connection; its handshake is left to SSLSocket.performAcceptHandshake. */
    public SSLSocket acceptNoHandshake() throws IOException {
        SSLSocket s = new SSLSocket(m_ctx, m_params);
        implAccept(s);
        return s;
    }
}
