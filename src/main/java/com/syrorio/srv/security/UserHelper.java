package com.syrorio.srv.security;

import com.syrorio.shr.util.AgX509;
import com.syrorio.srv.sql.AgConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and upgrades the principals kept in the tables AgUser and AgGroup. A password is kept as
 * the hex SHA-256 digest of the user's salt followed by the password (UTF-8).
 */
public class UserHelper
{
	/** SQL matching realm and authority of a principal row; two parameters (see setRealm). */
	static String realmClause(String alias)
	{
		// A NULL Realm counts as SSSW and a NULL Authority as '', the same mapping setRealm
		// applies to the principal, so rows stored without them still match.
		return "COALESCE(" + alias + ".Realm,'" + AgPrincipal.REALM_SSSW + "')=? AND COALESCE("
			+ alias + ".Authority,'')=?";
	}

	static void setRealm(PreparedStatement st, int index, AgPrincipal p) throws SQLException
	{
		// Must map null exactly as realmClause does, or rows without realm or authority would
		// never match.
		st.setString(index, p.getRealm() == null ? AgPrincipal.REALM_SSSW : p.getRealm());
		st.setString(index + 1, p.getAuthority() == null ? "" : p.getAuthority());
	}

	/**
	 * The user named "realm:authority\name", "realm:name" or "name"; the missing parts are the
	 * server's default realm and authority.
	 */
	static AgUser parseUser(String qualifiedName)
	{
		String realm = AgPrincipal.getDefaultRealm();
		String authority = AgPrincipal.getDefaultAuthority();
		String name = qualifiedName;
		// Uses colon > 0 because a leading colon is not a realm separator and stays part of the
		// name.
		int colon = name.indexOf(':');
		if (colon > 0) {
			realm = name.substring(0, colon);
			name = name.substring(colon + 1);
			// An explicit realm drops the default authority; only a backslash part can set one
			// again.
			authority = null;
		}
		int bs = name.indexOf('\\');
		if (bs >= 0) {
			// Example: "LDAP:dir\bob" gives realm LDAP, authority dir, name bob. "\bob" gives a
			// null authority even when a default is set.
			authority = (bs > 0) ? name.substring(0, bs) : null;
			name = name.substring(bs + 1);
		}
		return new AgUser(name, realm, authority);
	}

	/** True when the user has a row in AgUser. */
	static boolean exists(AgConnection conn, AgUser user) throws SQLException
	{
		PreparedStatement st = conn.prepareStatement("SELECT UserID FROM AgUser u WHERE u.UserName=?"
			+ " AND " + realmClause("u"));
		try {
			st.setString(1, user.getName());
			setRealm(st, 2, user);
			// Any matching row is enough; duplicate rows are not an error.
			return st.executeQuery().next();
		} finally {
			st.close();
		}
	}

	/** True when the user has a row in AgUser whose password digest matches the password. */
	static boolean checkPassword(AgConnection conn, AgUser user, char[] password) throws SQLException
	{
		PreparedStatement st = conn.prepareStatement("SELECT Salt, PasswordDigest FROM AgUser u"
			+ " WHERE u.UserName=? AND " + realmClause("u"));
		try {
			st.setString(1, user.getName());
			setRealm(st, 2, user);
			ResultSet rs = st.executeQuery();
			// Missing row, missing stored digest or missing password each refuse the login.
			if (!rs.next() || rs.getString(2) == null || password == null)
				return false;
			// A null salt counts as empty, so the digest covers the password alone.
			String salt = (rs.getString(1) == null) ? "" : rs.getString(1);
			byte[] given = digest(salt + new String(password));
			// The stored digest is lowercased to match digest()'s lowercase hex. Different lengths
			// compare unequal.
			return MessageDigest.isEqual(given, rs.getString(2).toLowerCase().getBytes(StandardCharsets.US_ASCII));
		} finally {
			st.close();
		}
	}

	private static byte[] digest(String s)
	{
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < d.length; i++)
				hex.append(Character.forDigit((d[i] >> 4) & 0xf, 16)).append(Character.forDigit(d[i] & 0xf, 16));
			return hex.toString().getBytes(StandardCharsets.US_ASCII);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected.
			throw new IllegalStateException(e.toString());
		}
	}

	/** Principals stored without a realm belong to the server's own realm. */
	public static void fixPrincipalRealm(AgConnection conn) throws SQLException
	{
		// Two separate statements; with AgConnection's auto-commit each one commits on its own.
		update(conn, "UPDATE AgUser SET Realm=? WHERE Realm IS NULL", AgPrincipal.REALM_SSSW);
		update(conn, "UPDATE AgGroup SET Realm=? WHERE Realm IS NULL", AgPrincipal.REALM_SSSW);
	}

	/** LDAP principals stored without an authority belong to the default security authority. */
	public static void fixLDAPAuthority(AgConnection conn) throws SQLException
	{
		String authority = AgPrincipal.getDefaultAuthority();
		// Without a default authority, LDAP rows are left unchanged.
		if (authority == null)
			return;
		update(conn, "UPDATE AgUser SET Authority=? WHERE Realm='LDAP' AND Authority IS NULL", authority);
		update(conn, "UPDATE AgGroup SET Authority=? WHERE Realm='LDAP' AND Authority IS NULL", authority);
	}

	private static void update(AgConnection conn, String sql, String value) throws SQLException
	{
		PreparedStatement st = conn.prepareStatement(sql);
		try {
			st.setString(1, value);
			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	/**
	 * The user name of a certificate's owner: its whole subject name, or with fullName false
	 * only the common name (CN) when it has one.
	 */
	public static String makeCertName(AgX509 cert, boolean fullName)
	{
		String dn = cert.getSubjectDN().getName();
		if (fullName)
			return dn;
		// The first part starting with CN= wins, in any case. Example: "CN=Ann Lee, OU=Staff"
		// gives "Ann Lee".
		String[] parts = dn.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.regionMatches(true, 0, "CN=", 0, 3))
				return p.substring(3);
		}
		// With no CN part the whole subject name is returned, the same as with fullName true.
		return dn;
	}
}
