package com.syrorio.srv.dbutil;

import com.phaos.SSL.SSLCertificate;
import com.phaos.cert.X509;
import com.syrorio.srv.sql.AgConnection;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads the certificates kept in the table AgCertificate: server certificates (RSA or DSA key,
 * stored as PKCS#12 with its password) per host name, and the trusted CA certificates (DER).
 */
public class CertificateHelper
{
	/** The RSA server certificate with its key for host, or null. */
	public static SSLCertificate getServerCert(AgConnection conn, String host)
		throws SQLException, IOException
	{
		return getServerCert(conn, host, "RSA");
	}

	/** The DSA server certificate with its key for host, or null. */
	public static SSLCertificate getServerCertDSA(AgConnection conn, String host)
		throws SQLException, IOException
	{
		return getServerCert(conn, host, "DSA");
	}

	private static SSLCertificate getServerCert(AgConnection conn, String host, String keyType)
		throws SQLException, IOException
	{
		// With no host, the query is not run.
		if (host == null)
			return null;
		// Host names match without regard to case. If several rows match, the first one returned
		// is used.
		PreparedStatement st = conn.prepareStatement("SELECT CertData, Password FROM AgCertificate"
			+ " WHERE KeyType=? AND LOWER(HostName)=?");
		try {
			st.setString(1, keyType);
			st.setString(2, host.toLowerCase());
			ResultSet rs = st.executeQuery();
			if (!rs.next())
				return null;
			return fromPKCS12(rs.getBytes(1), rs.getString(2));
		} finally {
			st.close();
		}
	}

	/** The first key of the PKCS#12 data with its certificate chain. */
	private static SSLCertificate fromPKCS12(byte[] data, String password) throws IOException
	{
		// A NULL Password column loads the store with an empty password.
		char[] pw = (password == null) ? new char[0] : password.toCharArray();
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(data), pw);
			// Certificate-only entries are skipped. The first key entry in the key store's alias
			// order wins.
			for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
				String alias = (String) e.nextElement();
				if (!ks.isKeyEntry(alias))
					continue;
				Certificate[] chain = ks.getCertificateChain(alias);
				Vector certs = new Vector();
				// Each certificate is re-read from its DER encoding into the Phaos X509 type,
				// keeping the order of the chain.
				for (int i = 0; chain != null && i < chain.length; i++)
					certs.addElement(new X509(new ByteArrayInputStream(chain[i].getEncoded())));
				return new SSLCertificate((PrivateKey) ks.getKey(alias, pw), certs);
			}
			// Also reached for a store that holds only certificates.
			throw new IOException("The stored server certificate holds no key");
		} catch (GeneralSecurityException e) {
			// A wrong password, an unknown store format and a missing algorithm all arrive here as
			// IOException, with the cause kept.
			throw new IOException("Cannot read the stored server certificate: " + e.getMessage(), e);
		}
	}

	/** Adds the trusted CA certificates (X509) to certs; returns how many were added. */
	public static int getCACerts(AgConnection conn, Vector certs) throws SQLException, IOException
	{
		int n = 0;
		PreparedStatement st = conn.prepareStatement(
			"SELECT CertData FROM AgCertificate WHERE KeyType=?");
		try {
			st.setString(1, "CA");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// CA rows hold bare DER certificates, not PKCS#12.
				certs.addElement(new X509(new ByteArrayInputStream(rs.getBytes(1))));
				n++;
			}
		} finally {
			st.close();
		}
		return n;
	}
}
