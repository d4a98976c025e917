// Stand-in for the Phaos certificate library's X509: an X.509 certificate handed on to java.security.cert.
package com.phaos.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate read from DER or PEM data.
 */
public class X509 {
    final X509Certificate m_cert;
    private final byte[] m_der;
    private X509 m_issuer;

    /** Reads one certificate from the stream. */
    public X509(InputStream in) throws IOException {
        try {
            m_cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            m_der = m_cert.getEncoded();
        } catch (CertificateException e) {
            throw new IOException("Invalid certificate: " + e.getMessage(), e);
        }
    }

    public X500Name getIssuer() {
        return new X500Name(m_cert.getIssuerX500Principal());
    }

    /** The SHA-1 digest of the DER encoding. */
    public byte[] getFingerprint() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(m_der);
    }

    /** The DER encoding. */
    public byte[] getEncoded() {
        return (byte[]) m_der.clone();
    }

    /** Writes the DER encoding. */
    public void output(OutputStream os) throws IOException {
        os.write(m_der);
    }

    /** The certificate whose key verifySignature uses; null for the certificate's own key. */
    public void setIssuerCertificate(X509 issuer) {
        m_issuer = issuer;
    }

    /** Whether this certificate is signed by the issuer certificate's key. */
    public boolean verifyCertSignature() throws GeneralSecurityException {
        try {
            m_cert.verify((m_issuer != null ? m_issuer : this).m_cert.getPublicKey());
            return true;
        } catch (SignatureException | InvalidKeyException e) {
            return false;
        }
    }
}
