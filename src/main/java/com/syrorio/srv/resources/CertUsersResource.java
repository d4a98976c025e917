package com.syrorio.srv.resources;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The realm of users known by their client certificate (realm CERT of the table AgUser).
 * The certificate itself is not kept: a trusted CA vouches for it, and the user is known
 * by the certificate's full subject name.
 */
public class CertUsersResource extends SecurityResource {
	/** Adds the owner of a client certificate (name "CERT:subject") as a user. */
	public void addNewUser(AgoPrincipalName name, byte[] certificate) throws SQLException {
		String qualified = name.getQualifiedNameString();
		// Only the part after the first colon is kept, so "CERT:CN=a, O=b" becomes "CN=a, O=b"; a
		// name without a colon is kept whole.
		String user = qualified.substring(qualified.indexOf(':') + 1);
		AmbryWebbase wm = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		AgConnection conn = wm.getConnection();
		try {
			// The user goes into the webmaster database, not the database of this realm.
			PreparedStatement st = conn.prepareStatement("INSERT INTO AgUser (UserName, Realm) VALUES (?, 'CERT')");
			try {
				st.setString(1, user);
				st.executeUpdate();
			} finally {
				st.close();
			}
		} finally {
			// The connection goes back even when the insert fails.
			wm.releaseConnection(conn);
		}
	}
}
