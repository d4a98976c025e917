/*
 * Stores and reads a session's Subject as Java-serialized bytes in the Subject column of
 * AgSessSubject, keyed by SessionID. insertObject and updateObject serialize through toBytes, and
 * getSessSubjectHelper deserializes with ObjectInputStream. Each static method prepares its own
 * statement on the given connection and closes it in a finally block.
 */
package com.syrorio.srv.dbutil;

import com.syrorio.srv.sql.AgConnection;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.security.auth.Subject;

/**
 * The login Subject of a session, kept in the table AgSessSubject so that the session can be
 * restored on another start of the server.
 */
public class SessSubjectHelper
{
	private final Subject m_subject;

	private SessSubjectHelper(Subject subject)
	{
		m_subject = subject;
	}

	public Subject getSubject()
	{
		return m_subject;
	}

	/** The saved Subject of the session, or null when none is saved. */
	public static SessSubjectHelper getSessSubjectHelper(AgConnection conn, String sessionID)
		throws IOException, SQLException
	{
		PreparedStatement st = conn.prepareStatement(
			"SELECT Subject FROM AgSessSubject WHERE SessionID=?");
		try {
			st.setString(1, sessionID);
			ResultSet rs = st.executeQuery();
			if (!rs.next())
				return null;
			// The column holds bytes written by toBytes; readObject rebuilds the Subject before
			// the cast.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1)));
			try {
				return new SessSubjectHelper((Subject) in.readObject());
			} catch (ClassNotFoundException e) {
				// A class that cannot be loaded is reported as an IOException carrying its text.
				throw new IOException(e.toString());
			}
		} finally {
			// Closing the statement also closes its result set, on the early null return too.
			st.close();
		}
	}

	public static void insertObject(AgConnection conn, String sessionID, Subject subject)
		throws IOException, SQLException
	{
		PreparedStatement st = conn.prepareStatement(
			"INSERT INTO AgSessSubject (Subject, SessionID) VALUES (?, ?)");
		try {
			st.setBytes(1, toBytes(subject));
			st.setString(2, sessionID);
			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	/** True when a saved Subject was replaced. */
	public static boolean updateObject(AgConnection conn, String sessionID, Subject subject)
		throws IOException, SQLException
	{
		PreparedStatement st = conn.prepareStatement(
			"UPDATE AgSessSubject SET Subject=? WHERE SessionID=?");
		try {
			st.setBytes(1, toBytes(subject));
			st.setString(2, sessionID);
			// A session with no saved row updates zero rows and yields false; nothing is inserted
			// then.
			return st.executeUpdate() == 1;
		} finally {
			st.close();
		}
	}

	public static void deleteObject(AgConnection conn, String sessionID) throws SQLException
	{
		PreparedStatement st = conn.prepareStatement("DELETE FROM AgSessSubject WHERE SessionID=?");
		try {
			st.setString(1, sessionID);
			// A session with no saved row changes nothing and raises no error.
			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	private static byte[] toBytes(Subject subject) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.writeObject(subject);
		// Closing flushes the object stream's buffered bytes into bout; reading the array before
		// this could give truncated data.
		out.close();
		return bout.toByteArray();
	}
}
