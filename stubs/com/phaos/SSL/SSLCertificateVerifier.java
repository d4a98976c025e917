// Stand-in for the Phaos SSL library's SSLCertificateVerifier: whether a peer's certificates are checked at all.
package com.phaos.SSL;

public class SSLCertificateVerifier {
    final boolean m_verify;

    public SSLCertificateVerifier(boolean verify) {
        m_verify = verify;
    }
}
