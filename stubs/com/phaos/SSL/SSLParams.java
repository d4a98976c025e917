// Stand-in for the Phaos SSL library's SSLParams: the settings of an SSL connection, made into a JSSE context.
package com.phaos.SSL;

import com.phaos.cert.TrustedCAPolicy;
import com.phaos.cert.X500Name;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Own certificates, trust policy, protocols and cipher suites (by their registered numbers) of
 * SSL connections.
 */
public class SSLParams {
    /** Registered numbers and JSSE names of the suites JSSE knows. */
    private static final String[] SUITES = {
        "1301 TLS_AES_128_GCM_SHA256", "1302 TLS_AES_256_GCM_SHA384", "1303 TLS_CHACHA20_POLY1305_SHA256",
        "C02B TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "C02C TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
        "C02F TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "C030 TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
        "CCA9 TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256", "CCA8 TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
        "CCAA TLS_DHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
        "009E TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "009F TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
        "00A2 TLS_DHE_DSS_WITH_AES_128_GCM_SHA256", "00A3 TLS_DHE_DSS_WITH_AES_256_GCM_SHA384",
        "C023 TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", "C024 TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
        "C027 TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", "C028 TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
        "0067 TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", "006B TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
        "0040 TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", "006A TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
        "C009 TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", "C00A TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
        "C013 TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "C014 TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
        "0033 TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "0039 TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
        "0032 TLS_DHE_DSS_WITH_AES_128_CBC_SHA", "0038 TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
        "009C TLS_RSA_WITH_AES_128_GCM_SHA256", "009D TLS_RSA_WITH_AES_256_GCM_SHA384",
        "003C TLS_RSA_WITH_AES_128_CBC_SHA256", "003D TLS_RSA_WITH_AES_256_CBC_SHA256",
        "002F TLS_RSA_WITH_AES_128_CBC_SHA", "0035 TLS_RSA_WITH_AES_256_CBC_SHA",
    };

    private SSLCertificate[] m_certs = new SSLCertificate[0];
    TrustedCAPolicy m_policy;
    private boolean m_verify = true;
    private boolean m_requestClientCert;
    private boolean m_ssl2, m_ssl3 = true, m_tls1 = true;
    private short[] m_suites;
    boolean m_debug;

    public void setServerCert(SSLCertificate cert) {
        m_certs = new SSLCertificate[] { cert };
    }

    public void setServerCerts(SSLCertificate rsa, SSLCertificate dsa) {
        m_certs = new SSLCertificate[] { rsa, dsa };
    }

    public void setClientCert(SSLCertificate cert) {
        m_certs = new SSLCertificate[] { cert };
    }

    public void setServerCipherSuites(short[] suites) {
        m_suites = suites;
    }

    public void setClientCipherSuites(short[] suites) {
        m_suites = suites;
    }

    public void setCertificateTrustPolicy(TrustedCAPolicy policy) {
        m_policy = policy;
    }

    public void setCertVerifier(SSLCertificateVerifier verifier) {
        m_verify = verifier.m_verify;
    }

    public void setRequestClientCert(boolean request) {
        m_requestClientCert = request;
    }

    /** JSSE names the CAs of the trust policy in its certificate request. */
    public void setClientRootCAs(X500Name[] cas) {
    }

    /** JSSE matches CAs by the trust policy's certificates. */
    public void setRootCAFingerprints(byte[][] fingerprints) {
    }

    /** JSSE resumes sessions always. */
    public void setResumableSessions(boolean resumable) {
    }

    /** SSL 2 is only ever accepted as the hello format (SSLv2Hello). */
    public void setAllowSSL2(boolean allow) {
        m_ssl2 = allow;
    }

    public void setAllowSSL3(boolean allow) {
        m_ssl3 = allow;
    }

    /** TLS 1 stands for the TLS 1.x family. */
    public void setAllowTLS1(boolean allow) {
        m_tls1 = allow;
    }

    /** Prints each handshake's outcome. */
    public void setDebug(boolean debug) {
        m_debug = debug;
    }

    /** A JSSE context with the own certificates and, for a client, the trust settings. */
    public SSLContext createContext(boolean server) throws GeneralSecurityException, java.io.IOException {
        KeyManager[] kms = null;
        if (m_certs.length > 0) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            char[] pwd = new char[0];
            for (int i = 0; i < m_certs.length; i++)
                ks.setKeyEntry("key" + i, m_certs[i].m_key, pwd, m_certs[i].toJDK());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pwd);
            kms = kmf.getKeyManagers();
        }
        // a client without its own policy trusts what the JDK trusts
        TrustManager[] tms = null;
        if (server || !m_verify || m_policy != null)
            tms = new TrustManager[] { new Trust(server) };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kms, tms, null);
        return ctx;
    }

    /** The protocols, cipher suites and client certificate request for a connection of ctx. */
    public SSLParameters createParameters(SSLContext ctx, boolean server) {
        SSLParameters p = ctx.getDefaultSSLParameters();
        List supported = Arrays.asList(ctx.getSupportedSSLParameters().getProtocols());
        List protocols = new ArrayList();
        String[] all = { "SSLv2Hello", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
        for (int i = 0; i < all.length; i++) {
            boolean on = (i == 0) ? m_ssl2 : (i == 1) ? m_ssl3 : m_tls1;
            if (on && supported.contains(all[i]))
                protocols.add(all[i]);
        }
        p.setProtocols((String[]) protocols.toArray(new String[protocols.size()]));
        if (m_suites != null) {
            List names = new ArrayList();
            List known = Arrays.asList(ctx.getSupportedSSLParameters().getCipherSuites());
            for (int i = 0; i < m_suites.length; i++) {
                String name = suiteName(m_suites[i]);
                if (name != null && known.contains(name))
                    names.add(name);
            }
            // none known to JSSE: its defaults stay
            if (!names.isEmpty())
                p.setCipherSuites((String[]) names.toArray(new String[names.size()]));
        }
        if (server)
            p.setWantClientAuth(m_requestClientCert);
        return p;
    }

    static String suiteName(short suite) {
        for (int i = 0; i < SUITES.length; i++) {
            if (Integer.parseInt(SUITES[i].substring(0, 4), 16) == (suite & 0xFFFF))
                return SUITES[i].substring(5);
        }
        return null;
    }

    /** The registered number of a JSSE suite name; 0 when unknown. */
    static short suiteNumber(String name) {
        for (int i = 0; i < SUITES.length; i++) {
            if (SUITES[i].substring(5).equals(name))
                return (short) Integer.parseInt(SUITES[i].substring(0, 4), 16);
        }
        return 0;
    }

    /**
     * A server takes any client chain (its owner judges it after the handshake, see
     * SSLCertificate.rootCAvalid); a client refuses server chains the policy does not trust.
     */
    private class Trust extends X509ExtendedTrustManager {
        private final boolean m_server;

        Trust(boolean server) {
            m_server = server;
        }

        private void check(X509Certificate[] chain) throws CertificateException {
            if (!m_server && m_verify && !m_policy.trusts(chain))
                throw new CertificateException("server certificate is not trusted");
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
            check(chain);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
            check(chain);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check(chain);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
            check(chain);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
            check(chain);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return m_policy == null ? new X509Certificate[0] : m_policy.getTrustedCAs();
        }
    }
}
