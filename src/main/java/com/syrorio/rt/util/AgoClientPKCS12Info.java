package com.syrorio.rt.util;

import com.phaos.SSL.SSLCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The client certificate of the process (one per VM), used for SSL connections to the server.
 * Given as a PKCS12 file or as an X.509 certificate with its PKCS8 private key (DER or PEM, the
 * key encrypted when a password is given), it becomes the key of the JDK's https connections;
 * the server gives its own certificate as an SSLCertificate.
 */
public class AgoClientPKCS12Info
{
	private static final AgoClientPKCS12Info s_info = new AgoClientPKCS12Info();

	private KeyStore m_keyStore;
	private SSLCertificate m_sslCert;

	public static AgoClientPKCS12Info getClientPKCS12Info()
	{
		return s_info;
	}

	/** Whether a client certificate was given. */
	public synchronized boolean ifSet()
	{
		return m_keyStore != null || m_sslCert != null;
	}

	/** A PKCS12 file's bytes and password; a wrong password or corrupt file throws. */
	public synchronized void setPKCS12(byte[] pkcs12, String password) throws GeneralSecurityException, IOException
	{
		char[] pwd = (password == null) ? new char[0] : password.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(pkcs12), pwd);
		install(ks, pwd);
	}

	/** An X.509 certificate and its PKCS8 private key, encrypted with password when one is given. */
	public synchronized void setPKCS12(byte[] x509, byte[] pkcs8, String password)
		throws GeneralSecurityException, IOException
	{
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(x509));
		byte[] der = fromPEM(pkcs8);
		char[] pwd = (password == null) ? new char[0] : password.toCharArray();
		KeySpec spec;
		if (pwd.length > 0)
		{
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
			Key pbeKey = SecretKeyFactory.getInstance(info.getAlgName()).generateSecret(new PBEKeySpec(pwd));
			Cipher cipher = Cipher.getInstance(info.getAlgName());
			cipher.init(Cipher.DECRYPT_MODE, pbeKey, info.getAlgParameters());
			spec = info.getKeySpec(cipher);
		}
		else
			spec = new PKCS8EncodedKeySpec(der);
		PrivateKey key = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm()).generatePrivate(spec);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("client", key, pwd, new Certificate[] { cert });
		install(ks, pwd);
	}

	/** The server's own certificate, for its connections to other servers. */
	public synchronized void setPKCS12(SSLCertificate cert)
	{
		m_sslCert = cert;
	}

	/** The certificate given with setPKCS12(SSLCertificate), or null. */
	public synchronized SSLCertificate getSSLCert()
	{
		return m_sslCert;
	}

	private void install(KeyStore ks, char[] pwd) throws GeneralSecurityException
	{
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pwd);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		m_keyStore = ks;
	}

	/** DER bytes of a PEM block ("-----BEGIN ...") or the bytes as they are. */
	private static byte[] fromPEM(byte[] data)
	{
		String s = new String(data, StandardCharsets.ISO_8859_1);
		if (!s.startsWith("-----BEGIN"))
			return data;
		s = s.substring(s.indexOf('\n') + 1, s.indexOf("-----END"));
		return Base64.getMimeDecoder().decode(s);
	}
}
