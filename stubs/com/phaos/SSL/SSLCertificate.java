// Stand-in for the Phaos SSL library's SSLCertificate: a certificate chain with its private key, for JSSE.
package com.phaos.SSL;

import com.phaos.cert.X509;
import com.phaos.crypto.PrivateKey;
import com.phaos.crypto.RSAPrivateKey;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * An own certificate (chain and private key) or a peer's chain (no key). The chain holds X509s,
 * end certificate first, root CA last.
 */
public class SSLCertificate {
    public Vector certificateList;
    final java.security.PrivateKey m_key;
    boolean m_rootValid;

    public SSLCertificate(java.security.PrivateKey key, Vector chain) {
        m_key = key;
        certificateList = chain;
    }

    /** The private key (an RSAPrivateKey for RSA keys), or null for a peer's chain. */
    public PrivateKey getPrivateKey() {
        if (m_key instanceof java.security.interfaces.RSAPrivateKey)
            return new RSAPrivateKey((java.security.interfaces.RSAPrivateKey) m_key);
        return m_key == null ? null : new PrivateKey(m_key);
    }

    public Vector getCertificateList() {
        return certificateList;
    }

    /** The end (user or server) certificate. */
    public X509 getBottomCert() {
        return (X509) certificateList.firstElement();
    }

    /** The top of the chain. */
    public X509 rootCA() {
        return (X509) certificateList.lastElement();
    }

    /** For a peer's chain: whether it validated up to a CA of the trust policy in the handshake. */
    public boolean rootCAvalid() {
        return m_rootValid;
    }

    X509Certificate[] toJDK() throws GeneralSecurityException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate[] chain = new X509Certificate[certificateList.size()];
        for (int i = 0; i < chain.length; i++)
            chain[i] = (X509Certificate) cf.generateCertificate(
                new ByteArrayInputStream(((X509) certificateList.elementAt(i)).getEncoded()));
        return chain;
    }
}
