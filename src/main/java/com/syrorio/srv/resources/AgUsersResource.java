/*
 * Serves one write operation on the users of the server's own realm. A PUT with action=modify sets
 * a new password on the caller's own AgUser row, while GET, HEAD and DELETE get 405. put checks
 * the action, then the login, then the body, then the principal's realm, each failing step ending
 * in its own status, and only then touches the database.
 */
package com.syrorio.srv.resources;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;
import com.syrorio.srv.security.AgPrincipal;
import com.syrorio.srv.sql.AgConnection;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The users of the server's own realm ("SilverStream/Security/SilverSecurity/SilverUsers"). PUT
 * ?action=modify with metadata holding Password (rt.form.AgfForm.setPassword) gives the session's
 * logged-in user that password: a new salt and the digest the table AgUser keeps (hex SHA-256 of
 * salt then password).
 */
public class AgUsersResource extends HTTPResource {

	/**
	 * Also sent as the Allow header by the inherited OPTIONS and POST replies.
	 */
	protected String getAllowedMethods() {
		return "PUT, OPTIONS";
	}

	protected Reply get(Request req) throws HTTPException, InvalidResourceException {
		return AgSessionResource.error(this, req, 405, "Method " + req.getMethod() + " is not allowed on " + getURL() + ".");
	}

	protected Reply delete(Request req) throws HTTPException, InvalidResourceException {
		// Shares get's 405 reply, whose message names the actual method, here DELETE.
		return get(req);
	}

	protected Reply put(Request req) throws HTTPException, InvalidResourceException {
		if (!"modify".equals(AgSessionResource.params(req).get("action")))
			return AgSessionResource.error(this, req, 400, "Unknown user action");
		// Runs before readBody, so a client that is not logged in is asked to log in before any
		// 100 (Continue) is sent or the body is read.
		checkUser(req);
		String password;
		try {
			AgMetaData meta = MetaDataParser.fromStream(new ByteArrayInputStream(readBody(req)));
			password = meta.getStringValue("Password");
		} catch (Exception e) {
			// Any failure while reading or parsing the body becomes a 400 with the exception's
			// message, not only an IOException.
			return AgSessionResource.error(this, req, 400, "The request cannot be read: " + e.getMessage());
		}
		if (password == null)
			return AgSessionResource.error(this, req, 400, "No Password given");
		Principal p = req.getClient().getSession().getPrincipal();
		// A principal with no realm counts as one of the server's realm. Any other realm, or a
		// principal that is not an AgPrincipal, gets 403.
		if (!(p instanceof AgPrincipal) || (((AgPrincipal) p).getRealm() != null
				&& !AgPrincipal.REALM_SSSW.equals(((AgPrincipal) p).getRealm())))
			return AgSessionResource.error(this, req, 403, "Only users of the server's realm have a password here");
		AgPrincipal user = (AgPrincipal) p;
		// Eight random bytes give a 16-character hex salt that is new on every change, so the same
		// password stores a different digest each time.
		byte[] s = new byte[8];
		new SecureRandom().nextBytes(s);
		String salt = hex(s);
		AmbryWebbase wm = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		AgConnection conn = null;
		try {
			conn = wm.getConnection();
			// COALESCE lets a row whose Realm is NULL match as the server's realm. It also lets a
			// NULL Authority match the empty string that parameter 6 sends for a principal without
			// authority.
			PreparedStatement st = conn.prepareStatement("UPDATE AgUser SET Salt=?, PasswordDigest=?"
				+ " WHERE UserName=? AND COALESCE(Realm,?)=? AND COALESCE(Authority,'')=?");
			try {
				st.setString(1, salt);
				// The digest covers the salt's hex text followed by the password, both as UTF-8.
				// For example, password "pw" hashes the bytes of the 16 salt characters then "pw".
				st.setString(2, hex(MessageDigest.getInstance("SHA-256").digest(
					(salt + password).getBytes(StandardCharsets.UTF_8))));
				st.setString(3, user.getName());
				st.setString(4, AgPrincipal.REALM_SSSW);
				st.setString(5, AgPrincipal.REALM_SSSW);
				st.setString(6, user.getAuthority() == null ? "" : user.getAuthority());
				// No updated row means no such user for that name, realm and authority. The
				// finally blocks still close the statement and release the connection.
				if (st.executeUpdate() == 0)
					return AgSessionResource.error(this, req, 404, "No user " + user.getName());
			} finally {
				st.close();
			}
		} catch (SQLException | NoSuchAlgorithmException e) {
			// Database and digest failures go up as InvalidResourceException, which perform turns
			// into a logged 500 reply.
			throw new InvalidResourceException("The password of " + user.getName() + " cannot be changed: " + e.getMessage());
		} finally {
			wm.releaseConnection(conn);
		}
		return req.makeReply(204);
	}

	private static String hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
		return sb.toString();
	}
}
