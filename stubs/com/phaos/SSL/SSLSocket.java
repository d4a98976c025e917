// Stand-in for the Phaos SSL library's SSLSocket: an accepted TCP socket with a JSSE server socket layered on it.
package com.phaos.SSL;

import com.phaos.cert.X509;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * The socket is the TCP connection itself; after the handshake its streams are those of the
 * SSL layer.
 */
public class SSLSocket extends Socket {
    /** The negotiated session: its cipher suite by registered number. */
    public static class SessionParams {
        public final short cipherSuite;

        SessionParams(short suite) {
            cipherSuite = suite;
        }
    }

    private final SSLContext m_ctx;
    private final SSLParams m_params;
    private javax.net.ssl.SSLSocket m_ssl;
    private SSLCertificate m_clientCert;

    SSLSocket(SSLContext ctx, SSLParams params) {
        m_ctx = ctx;
        m_params = params;
    }

    /**
     * Runs the server side of the handshake. A peer that closes during it gives
     * NoMoreDataException; on any failure the connection is closed.
     */
    public void performAcceptHandshake() throws IOException {
        javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket) m_ctx.getSocketFactory().createSocket(this, null, false);
        ssl.setSSLParameters(m_params.createParameters(m_ctx, true));
        try {
            ssl.startHandshake();
            SSLSession sess = ssl.getSession();
            if (m_params.m_debug)
                System.out.println("SSL handshake with " + getInetAddress() + ": " + sess.getProtocol() + " " + sess.getCipherSuite());
            Certificate[] peer = null;
            try {
                peer = sess.getPeerCertificates();
            } catch (SSLPeerUnverifiedException e) {
                // no client certificate
            }
            if (peer != null) {
                Vector chain = new Vector();
                for (int i = 0; i < peer.length; i++)
                    chain.addElement(new X509(new ByteArrayInputStream(peer[i].getEncoded())));
                m_clientCert = new SSLCertificate(null, chain);
                m_clientCert.m_rootValid = m_params.m_policy != null && m_params.m_policy.trusts(m_clientCert.toJDK());
            }
        } catch (IOException | GeneralSecurityException e) {
            super.close();
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof EOFException)
                    throw new NoMoreDataException("peer closed during the SSL handshake", e);
            }
            throw (e instanceof IOException) ? (IOException) e : new IOException(e.getMessage(), e);
        }
        m_ssl = ssl;
    }

    /** The client's certificate chain, or null when it sent none. */
    public SSLCertificate getClientCert() {
        return m_clientCert;
    }

    public SessionParams getSessionParams() {
        return new SessionParams(SSLParams.suiteNumber(m_ssl.getSession().getCipherSuite()));
    }

    public InputStream getInputStream() throws IOException {
        return (m_ssl != null) ? m_ssl.getInputStream() : super.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return (m_ssl != null) ? m_ssl.getOutputStream() : super.getOutputStream();
    }

    /** Ends the SSL session, then the TCP connection. */
    public synchronized void close() throws IOException {
        javax.net.ssl.SSLSocket ssl = m_ssl;
        m_ssl = null;
        try {
            if (ssl != null)
                ssl.close();
        } finally {
            super.close();
        }
    }
}
