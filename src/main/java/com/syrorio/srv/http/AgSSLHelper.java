/*
 * Loads a host's server certificate chain and private key from the database, for either RSA or
 * DSA, and keeps them as encoded byte arrays. It also keeps the CA certificates and a fixed list
 * of cipher codes for the chosen key type. The constructor does all loading on one pooled
 * connection. haveCert reports whether loading succeeded, and the unprefixed getters return the
 * RSA or DSA set chosen at construction. cleanUp zeroes the key bytes and drops the key and
 * certificate references.
 */
package com.syrorio.srv.http;

import com.phaos.SSL.SSLCertificate;
import com.phaos.cert.X509;
import com.phaos.crypto.PrivateKey;
import com.phaos.crypto.RSAPrivateKey;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.dbutil.CertificateHelper;
import com.syrorio.srv.sql.AgConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class is used to abstract certs and private keys used by SSL
 */
class AgSSLHelper
{
    /**
     * True only when both a server key and its certificate chain were loaded. Any throwable during
     * construction resets it to false.
     */
    private boolean isInit = false;
    private boolean isRSA   = false; // true == RSA, false == DSA; used in get..() methods

    private byte[] RSAprivateKey = null;
    private byte[][] RSAserverCert = null;
    /**
     * Cipher codes that getCiphers returns when the helper was built for RSA. They do not depend
     * on what was loaded.
     */
    private int[] RSAciphers =
    {
            0x2f,
            0x35,
            0x62,
            0x64,
            0x33,
            0x39,
            0x04,
            0x05,
            0x03,
            0x0a,
            0x09,
            0x08,
            0x06,
            0x16,
            0x14,
            0x15
    };

    private byte[] DSAprivateKey = null;
    private byte[][] DSAserverCert = null;

    /**
     * The matching list that getCiphers returns when the helper was built for DSA.
     */
    private int[] DSAciphers =
    {
            0x32,
            0x66,
            0x38,
            0x65,
            0x63,
            0x13,
            0x12,
            0x11
    };

    /**
     * Stays null unless key loading succeeded. It is also null when the database lists no CA
     * certificates, because convertCertificates returns null for an empty list.
     */
    private byte[][] CACerts = null;

    boolean haveCert() { return isInit; }
    /**
     * Writes zero over each private-key byte before dropping the references, so anyone still
     * holding the array from getPrivateKey now sees zeros. The CA certificates and isInit are left
     * unchanged.
     */
    void cleanUp() {
        if (RSAprivateKey != null) {
            for (int i= 0; i < RSAprivateKey.length; i++)
                RSAprivateKey[i] = 0;
        }
        if (DSAprivateKey != null) {
            for (int i= 0; i < DSAprivateKey.length; i++)
                DSAprivateKey[i] = 0;
        }

        RSAprivateKey = null;
        RSAserverCert = null;
        DSAprivateKey = null;
        DSAserverCert = null;
    }

    byte[][]           getCACertificates() { return CACerts; }

    /**
     * The choice follows isRSA, which is set from forRSA even when RSA loading failed, so these
     * getters can return null. Check haveCert first.
     */
    byte[]             getPrivateKey()    { return isRSA ? RSAprivateKey : DSAprivateKey; }
    byte[][]           getCertificates()  { return isRSA ? RSAserverCert : DSAserverCert;  }
    int[]              getCiphers()       { return isRSA ? RSAciphers    : DSAciphers;    }

    byte[]             getRSAPrivateKey() { return RSAprivateKey; }
    byte[][]           getRSACertificates()  { return RSAserverCert;  }
    int[]              getRSACiphers()       { return RSAciphers;    }

    byte[]             getDSAPrivateKey() { return DSAprivateKey; }
    byte[][]           getDSACertificates()  { return DSAserverCert;  }
    int[]              getDSACiphers()       { return DSAciphers;    }

    /**
     *  Init RSA if requested, otherwise DSA if requested.
     */
    AgSSLHelper(String certhost, boolean forRSA, boolean forDSA)
    {
        try {
            AmbryWebbase webmaster =
                        AgWebbaseMgr.getWebbaseMgr().getWebmaster();
            AgConnection dbconn = webmaster.getConnection();
            try {
                // RSA wins when both flags are set. DSA is tried only when forRSA is false, and
                // nothing is loaded when both flags are false.
                isRSA = forRSA;

                if (forRSA)
                    isInit = initRSA(dbconn, certhost);
                else
                if (forDSA)
                    isInit = initDSA(dbconn, certhost);

                // CA certificates are fetched only after the server key has loaded, and on the
                // same connection.
                if (isInit) {
                    Vector caCerts = new Vector();
                    CertificateHelper.getCACerts(dbconn, caCerts);
                    CACerts = convertCertificates(caCerts);
                }
            } finally {
                // The connection goes back to the webmaster even when loading throws, and this
                // happens before the outer handler runs.
                webmaster.releaseConnection(dbconn);
            }
        }
        catch (Throwable T) {
            // Any throwable, including errors, leaves the helper without a certificate and wipes
            // any key already stored. It then prints a warning and does not rethrow.
            isInit = false;
            cleanUp();
            System.out.println("WARNING: AgSSLHelper initialization error " + T);
        }
    }

    /**
     * Returns false without storing anything when the host has no server certificate or when the
     * key or chain cannot be encoded. The fields change only after both conversions succeed. A
     * non-RSA key makes the cast throw, and the constructor's handler catches that.
     */
    private boolean initRSA(AgConnection dbconn, String certhost)
                throws Exception
    {
        SSLCertificate cert = CertificateHelper.getServerCert(dbconn, certhost);
        if (cert == null) return false;

        com.phaos.crypto.RSAPrivateKey prik =
                (com.phaos.crypto.RSAPrivateKey)cert.getPrivateKey();

        byte []prikArr = convertRSAPrivateKeyBER(prik);
        byte[][] certArr = convertCertificates(cert.certificateList);

        if (prikArr == null || certArr == null)
            return false;

        RSAprivateKey = prikArr;
        RSAserverCert = certArr;
        return true;
    }

    /**
     * Works like initRSA, but reads the DSA server certificate and takes its key as a generic
     * private key with no cast.
     */
    private boolean initDSA(AgConnection dbconn, String certhost)
                throws Exception
    {
        SSLCertificate cert = CertificateHelper.getServerCertDSA(dbconn, certhost);
        if (cert == null) return false;

        com.phaos.crypto.PrivateKey prik = cert.getPrivateKey();

        byte []prikArr = convertDSAPrivateKeyBER(prik);
        byte[][] certArr = convertCertificates(cert.certificateList);

        if (prikArr == null || certArr == null)
            return false;

        DSAprivateKey = prikArr;
        DSAserverCert = certArr;
        return true;
    }

    /**
     * Returns the key's encoded form exactly as the crypto library produces it.
     */
    private byte[] convertRSAPrivateKeyBER(com.phaos.crypto.RSAPrivateKey priKeyPHAOS)
                throws java.io.IOException
    {
        byte[] data = priKeyPHAOS.getEncoded();
        return data;
    }

    private byte[] convertDSAPrivateKeyBER(com.phaos.crypto.PrivateKey priKey)
                throws java.io.IOException
    {
        return priKey.getEncoded();
    }

    /**
     * Serialises each X509 certificate in the list into its own byte array, keeping list order; a
     * chain of three certificates gives three rows. An empty list gives null rather than an empty
     * array, and initRSA and initDSA treat that as failure.
     */
    private byte[][] convertCertificates(Vector list)
                throws java.io.IOException
    {
        int cnt = list.size();
        if (cnt == 0) return null;

        byte[][] arr = new byte[cnt][];
        for (int i = 0; i < cnt; i++) {
            com.phaos.cert.X509 cert = (com.phaos.cert.X509)list.elementAt(i);
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            cert.output(os);
            arr[i] = os.toByteArray();
        }

        return arr;
    }
}
