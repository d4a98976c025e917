/*
 * Runs the server side of one accepted TLS connection on its own thread: it completes the
 * handshake, optionally checks a client certificate, then hands the socket to the listener for
 * request handling. Certificate checking fills a one-element login-context array, and the finally
 * block pops the owner's current login context only if that slot was set. Once handleConnection
 * receives the socket, the listener owns it; a socket that was never handed off is closed at the
 * end.
 */
package com.syrorio.srv.http;

import com.phaos.SSL.NoMoreDataException;
import com.phaos.SSL.SSLCertificate;
import com.phaos.SSL.SSLSocket;
import com.syrorio.srv.security.AgLoginContext;

/**
 * The class that handles the HTTPS request
 */
class SSLConnectThread extends Thread {

    HttpsListener m_listener;
    SSLSocket m_sock;

    public SSLConnectThread(SSLSocket sock, HttpsListener listener) {
        m_sock = sock;
        m_listener = listener;
    }

    public synchronized void run() {
        // One-element array used as an out parameter, so verifyClientCert can return a login
        // context alongside its boolean result.
        AgLoginContext[] lc = new AgLoginContext[1];
        // Stays false when certificates aren't required or the client sent none; it is passed on
        // to handleConnection either way.
        boolean bValidCert = false;
        try {
            m_sock.performAcceptHandshake();

            // If client certificates are required, extract and verify the client certificate.
            if (m_listener.reqCert()) {
                SSLCertificate cert = m_sock.getClientCert();
                if (cert != null) {
                    m_listener.markBusy("Verifying Client Certificate");
                    bValidCert = m_listener.verifyClientCert(cert, lc);
                    if (!bValidCert) {
                        m_listener.errlog("SSL-Socket Certificate Check failed for Socket[addr=" + m_sock.getInetAddress().getHostAddress() + ",port=" + m_sock.getPort() + ",localport=" + m_sock.getLocalPort() + "]");
                    }
                }
            }

            // The connection is handed off only while the listener's server socket still exists.
            if (!m_listener.serverSocketNull() && (null != m_sock)) {
                if (HttpsListener.debug)
                    System.out.println("SSL-Connected with CS: " + Integer.toHexString(m_sock.getSessionParams().cipherSuite));
                m_listener.markBusy("Handling Connection Request");
                m_listener.handleConnection(m_sock, lc[0], bValidCert);
                // Clearing the field marks the socket as handed off, so the finally block does not
                // close a socket the listener now owns.
                m_sock = null;
            }
        } catch (Exception e) {
            // Exceptions whose text ends with "End of input" are not reported at all.
            // NoMoreDataException is logged only in debug mode, because the early return skips
            // logging but still runs the finally block.
            if (!e.toString().endsWith("End of input")) {
                if (e instanceof NoMoreDataException) {
                    if (!HttpsListener.debug)
                        return;
                }
                m_listener.errlog("socket exception: " + e);
                System.out.println("socket exception: " + e);
            }
        } finally {
            // This cleanup only runs when certificate verification produced a login context.
            if (lc[0] != null)
                m_listener.m_owner.getLoginContextStack().popCurrentLoginContext();
            // A socket not passed to handleConnection is closed here.
            if (m_sock != null) {
                try {
                    m_sock.close();
                } catch (Exception e) {
                    // ignore close failure
                }
                m_sock = null;
            }
        }
    }
}
