// Stand-in for the Phaos crypto library's PrivateKey: wraps a java.security private key.
package com.phaos.crypto;

public class PrivateKey {
    private final java.security.PrivateKey m_key;

    public PrivateKey(java.security.PrivateKey key) {
        m_key = key;
    }

    /** The PKCS#8 DER encoding. */
    public byte[] getEncoded() {
        return m_key.getEncoded();
    }
}
