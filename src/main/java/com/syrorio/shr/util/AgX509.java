/*
 * Wraps a certificate parsed by the standard X.509 CertificateFactory so that it can be built from
 * an open stream, a file, a URL or another certificate object's encoding. Every constructor ends
 * in read, which turns a CertificateException into an IOException that keeps the cause. The file
 * and URL forms go through readAndClose, which buffers the stream it opened and closes it even
 * when parsing fails. The single field is set once during construction, and each X509Certificate
 * method forwards to it.
 */
package com.syrorio.shr.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate read from DER or PEM data. The Java certificate factory parses it and
 * every certificate query is handed on to the parsed certificate.
 */
public class AgX509 extends X509Certificate
{
    /**
     * The parsed certificate that every query and verification goes to; it is set by each
     * constructor and never reassigned.
     */
    private X509Certificate m_cert;

    /** Reads one certificate from the stream, which is left open. */
    public AgX509(InputStream is) throws IOException
    {
        // The caller's stream is passed on unbuffered and left open, so closing it and positioning
        // it for any following data are the caller's duty.
        m_cert = read(is);
    }

    /** The same certificate as the given phaos one. */
    public AgX509(com.phaos.cert.X509 cert)
    {
        try
        {
            // The other object's encoded bytes are parsed again, so this wrapper holds a standard
            // certificate rather than the given object.
            m_cert = read(new java.io.ByteArrayInputStream(cert.getEncoded()));
        }
        catch (IOException e)
        {
            // This constructor declares no checked exception, so a parse failure leaves it as an
            // unchecked IllegalArgumentException with the IOException as its cause.
            throw new IllegalArgumentException(e);
        }
    }

    public AgX509(File file) throws IOException
    {
        m_cert = readAndClose(new FileInputStream(file));
    }

    public AgX509(URL url) throws IOException
    {
        m_cert = readAndClose(url.openStream());
    }

    private static X509Certificate readAndClose(InputStream is) throws IOException
    {
        try
        {
            // The buffered stream supports mark and reset, which lets the factory stop after one
            // certificate instead of consuming the whole input.
            return read(new BufferedInputStream(is));
        }
        finally
        {
            is.close();
        }
    }

    private static X509Certificate read(InputStream is) throws IOException
    {
        try
        {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
        }
        catch (CertificateException e)
        {
            // Chaining e keeps the factory's detail for the caller, while the message prefix marks
            // the failure as a certificate that could not be parsed.
            throw new IOException("Invalid certificate: " + e.getMessage(), e);
        }
    }

    public void checkValidity() throws CertificateExpiredException,
        CertificateNotYetValidException
    {
        // Checks against the current time; the overload below checks against a given date.
        m_cert.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException,
        CertificateNotYetValidException
    {
        m_cert.checkValidity(date);
    }

    public int getVersion()
    {
        return m_cert.getVersion();
    }

    public BigInteger getSerialNumber()
    {
        return m_cert.getSerialNumber();
    }

    public Principal getIssuerDN()
    {
        return m_cert.getIssuerDN();
    }

    public Principal getSubjectDN()
    {
        return m_cert.getSubjectDN();
    }

    public Date getNotBefore()
    {
        return m_cert.getNotBefore();
    }

    public Date getNotAfter()
    {
        return m_cert.getNotAfter();
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException
    {
        return m_cert.getTBSCertificate();
    }

    public byte[] getSignature()
    {
        return m_cert.getSignature();
    }

    public String getSigAlgName()
    {
        return m_cert.getSigAlgName();
    }

    public String getSigAlgOID()
    {
        return m_cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams()
    {
        return m_cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID()
    {
        return m_cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID()
    {
        return m_cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage()
    {
        return m_cert.getKeyUsage();
    }

    public int getBasicConstraints()
    {
        // Returns the path length constraint when the certificate is a CA, and -1 when it is not.
        return m_cert.getBasicConstraints();
    }

    public byte[] getEncoded() throws CertificateEncodingException
    {
        return m_cert.getEncoded();
    }

    public void verify(PublicKey key) throws CertificateException,
        NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        m_cert.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException,
        NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        m_cert.verify(key, sigProvider);
    }

    public PublicKey getPublicKey()
    {
        return m_cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension()
    {
        return m_cert.hasUnsupportedCriticalExtension();
    }

    public Set getCriticalExtensionOIDs()
    {
        return m_cert.getCriticalExtensionOIDs();
    }

    public Set getNonCriticalExtensionOIDs()
    {
        return m_cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid)
    {
        return m_cert.getExtensionValue(oid);
    }

    public String toString()
    {
        // The text is the parsed certificate's own, so it shows no sign of this wrapper.
        return m_cert.toString();
    }
}
