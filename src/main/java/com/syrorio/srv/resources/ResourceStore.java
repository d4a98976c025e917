package com.syrorio.srv.resources;

import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.http.httpd;
import com.syrorio.srv.sql.AgConnection;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tree of resources kept in the table AgResource of a database. The store is named by its
 * repository, "database/id": id is the row of the store's top resource, whose children are
 * the other named roots of the store. Content is read on demand through the
 * server's content cache.
 */
public class ResourceStore {
	private static final String COLUMNS =
		"ResourceID, Name, ClassName, ContentType, Attributes, LastModified FROM AgResource";

	private httpd m_server;
	private File m_repository;
	private int m_topId;

	ResourceStore(httpd server, File repository) {
		m_server = server;
		m_repository = repository;
		// The repository's last name must be a number, else the constructor throws
		// NumberFormatException; "db/12" gives top row 12 in database "db".
		m_topId = Integer.parseInt(repository.getName());
	}

	httpd getServer() {
		return m_server;
	}

	/** The database of the store's catalog. */
	private AmbryWebbase getWebbase() throws SQLException {
		try {
			// Failures to find the database are turned into SQLException, so callers report them
			// as an unreadable store.
			return AgWebbaseMgr.lookup(m_repository.getParent());
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	private void release(AgConnection conn) {
		if (conn != null) {
			try {
				// A null connection means getConnection failed, and there is nothing to give back.
				getWebbase().releaseConnection(conn);
			} catch (SQLException e) {
				// the database was open when conn was taken
			}
		}
	}

	/**
	 * The root resource of that name: the top resource itself for "" or its own name, else
	 * the top resource's child of that name; null if there is none. The definitions (store,
	 * server URL, directory, server) are those the store was made with.
	 */
	public Resource loadResource(String name, Hashtable defs) throws InvalidResourceException {
		// The top row is read again on every call; nothing here is cached.
		Resource top = load(null, "ResourceID=?", m_topId, null);
		if (top == null || name.length() == 0 || name.equals(top.getIdentifier()))
			return top;
		return (top instanceof AgDirectoryResource) ? ((AgDirectoryResource) top).lookup(name) : null;
	}

	/** The stored child of a directory, or null. */
	Resource loadChild(AgDirectoryResource parent, String name) throws InvalidResourceException {
		return load(parent, "ParentID=? AND Name=?", parent.m_id, name);
	}

	private Resource load(AgDirectoryResource parent, String where, int id, String name)
			throws InvalidResourceException {
		AgConnection conn = null;
		String className = null;
		try {
			conn = getWebbase().getConnection();
			PreparedStatement st = conn.prepareStatement("SELECT " + COLUMNS + " WHERE " + where);
			try {
				// The row id is always the first parameter and the name the second, bound only
				// when given.
				st.setInt(1, id);
				if (name != null)
					st.setString(2, name);
				ResultSet rs = st.executeQuery();
				if (!rs.next())
					return null;
				className = rs.getString(3);
				// The stored class name is instantiated with its no-argument constructor; an
				// unknown class or one that is not a Resource becomes InvalidResourceException.
				Resource r = (Resource) Class.forName(className).getDeclaredConstructor().newInstance();
				// A null time is kept as 0, meaning unknown.
				Timestamp t = rs.getTimestamp(6);
				r.initialize(this, rs.getInt(1), parent, rs.getString(2), rs.getString(4),
					rs.getString(5), t == null ? 0 : t.getTime());
				return r;
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			// className is still null here when the failure came before the row was read.
			throw new InvalidResourceException("Cannot read resource store " + m_repository + ": "
				+ e.getMessage());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new InvalidResourceException("Resource " + name + " has no valid class: " + className);
		} finally {
			release(conn);
		}
	}

	/** The names of the children of a directory, in order. */
	Vector listChildren(AgDirectoryResource dir) throws InvalidResourceException {
		Vector names = new Vector();
		AgConnection conn = null;
		try {
			conn = getWebbase().getConnection();
			PreparedStatement st = conn.prepareStatement(
				"SELECT Name FROM AgResource WHERE ParentID=? ORDER BY Name");
			try {
				st.setInt(1, dir.m_id);
				ResultSet rs = st.executeQuery();
				while (rs.next())
					names.addElement(rs.getString(1));
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new InvalidResourceException("Cannot list " + dir.getURL() + ": " + e.getMessage());
		} finally {
			release(conn);
		}
		return names;
	}

	/** The key of a resource's content in the content cache. */
	String key(Resource r) {
		return m_repository.getPath() + ":" + r.m_id;
	}

	/** The content of a resource (empty if it has none), through the content cache. */
	byte[] loadContent(Resource r) throws InvalidResourceException {
		AgContentCache cache = m_server.getContentCache();
		// A cache miss is null; an empty array is a hit.
		byte[] content = (cache == null) ? null : cache.get(key(r));
		if (content != null)
			return content;
		AgConnection conn = null;
		try {
			conn = getWebbase().getConnection();
			PreparedStatement st = conn.prepareStatement("SELECT Content FROM AgResource WHERE ResourceID=?");
			try {
				st.setInt(1, r.m_id);
				ResultSet rs = st.executeQuery();
				content = rs.next() ? rs.getBytes(1) : null;
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new InvalidResourceException("Cannot read " + r.getIdentifier() + ": " + e.getMessage());
		} finally {
			release(conn);
		}
		// A missing row and a NULL column both become an empty array, and that is cached too, so
		// the next read does not touch the database.
		if (content == null)
			content = new byte[0];
		if (cache != null)
			cache.put(key(r), content);
		return content;
	}

	/**
	 * Writes a resource: a new row when it has none yet, else its content type, attributes
	 * and, when content is not null, its content. The modification time is recorded only
	 * when the server records timestamps.
	 */
	void save(Resource r, byte[] content) throws InvalidResourceException {
		// When timestamps are not recorded, the time from the last load stays and is written back
		// unchanged.
		if (AgTimestampResource.isRecordTimestamps())
			r.m_lastModified = System.currentTimeMillis();
		AgConnection conn = null;
		try {
			conn = getWebbase().getConnection();
			PreparedStatement st;
			// Id 0 means the resource has no row yet; RETURNING hands back the new row's id.
			if (r.m_id == 0) {
				st = conn.prepareStatement("INSERT INTO AgResource (ContentType, Attributes, LastModified,"
					+ " Content, ParentID, Name, ClassName) VALUES (?,?,?,?,?,?,?) RETURNING ResourceID");
			} else if (content != null) {
				st = conn.prepareStatement("UPDATE AgResource SET ContentType=?, Attributes=?,"
					+ " LastModified=?, Content=? WHERE ResourceID=?");
			} else {
				st = conn.prepareStatement("UPDATE AgResource SET ContentType=?, Attributes=?,"
					+ " LastModified=? WHERE ResourceID=?");
			}
			try {
				// Parameters are bound in placeholder order, and i counts them: type, attributes,
				// time, content if written, then parent, name and class for an insert, or the row
				// id for an update.
				int i = 1;
				st.setString(i++, r.m_contentType);
				st.setString(i++, r.getAttributesText());
				if (r.m_lastModified == 0)
					st.setNull(i++, Types.TIMESTAMP);
				else
					st.setTimestamp(i++, new Timestamp(r.m_lastModified));
				if (r.m_id == 0 || content != null)
					st.setBytes(i++, content);
				if (r.m_id == 0) {
					// A new row needs a parent, so the top resource's row is never made here.
					st.setInt(i++, r.m_parent.m_id);
					st.setString(i++, r.getIdentifier());
					st.setString(i++, r.getClass().getName());
					// executeQuery, not executeUpdate, because RETURNING yields a result set.
					ResultSet rs = st.executeQuery();
					rs.next();
					r.m_id = rs.getInt(1);
				} else {
					st.setInt(i++, r.m_id);
					st.executeUpdate();
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new InvalidResourceException("Cannot write " + r.getIdentifier() + ": " + e.getMessage());
		} finally {
			release(conn);
		}
		// Reached only when the write succeeded, after the connection is back.
		changed(r);
	}

	/** Deletes a resource and everything under it. */
	void delete(Resource r) throws InvalidResourceException {
		AgConnection conn = null;
		try {
			conn = getWebbase().getConnection();
			PreparedStatement st = conn.prepareStatement("DELETE FROM AgResource WHERE ResourceID=?");
			try {
				st.setInt(1, r.m_id);
				st.executeUpdate();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new InvalidResourceException("Cannot delete " + r.getIdentifier() + ": " + e.getMessage());
		} finally {
			release(conn);
		}
		changed(r);
	}

	/** Drops the cached content and, in a cluster, has the other servers drop their copy. */
	private void changed(Resource r) {
		AgContentCache cache = m_server.getContentCache();
		if (cache != null)
			cache.remove(key(r));
		// Only an HTTPResource has a URL to send to the other servers.
		if (Resource.isInServerCluster() && r instanceof HTTPResource)
			m_server.notifyInvalidation(((HTTPResource) r).getURL(), null);
	}
}
