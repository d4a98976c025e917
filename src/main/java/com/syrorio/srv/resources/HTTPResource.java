package com.syrorio.srv.resources;

import com.syrorio.srv.ambry.AmbryInternalException;
import com.syrorio.srv.http.AgForceLogOnException;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.HTTPFilter;
import com.syrorio.srv.http.LookupResult;
import com.syrorio.srv.http.LookupState;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;
import com.syrorio.srv.http.httpd;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLConnection;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.StringTokenizer;

/**
 * A resource of the server's tree that answers HTTP requests. This class is a stored
 * document: GET and HEAD send its content, PUT replaces it, DELETE removes it, OPTIONS
 * tells the methods allowed. Changing a resource takes a logged-in user.
 */
public class HTTPResource extends Resource {

	/** The path of the resource from the root of its store, "/" for the root. */
	public String getURL() {
		if (m_parent == null)
			return "/";
		String p = m_parent.getURL();
		// The root alone ends with "/", so the slash is added only below it: root "/", then "/a",
		// then "/a/b".
		return (p.endsWith("/") ? p : p + "/") + m_identifier;
	}

	protected httpd getServer() {
		return m_store.getServer();
	}

	// === LOOKUP ============================================================

	/**
	 * Looks up the rest of the request's path from here. A resource that is an HTTPFilter
	 * is asked first and joins the filters of the request.
	 * @return true if the lookup is done (target or reply set), false if nothing was found.
	 */
	public boolean lookup(LookupState ls, LookupResult lr) throws HTTPException {
		if (this instanceof HTTPFilter) {
			// A filter that returns false has finished the lookup itself; this resource then
			// reports the lookup done without joining the filters.
			if (!((HTTPFilter) this).lookup(ls, lr))
				return true;
			lr.addFilter((HTTPFilter) this);
		}
		// Components left over below a resource that is not a directory mean the path names
		// nothing.
		if (ls.hasMoreComponents()) {
			lr.setTarget(null);
			return false;
		}
		lr.setTarget(this);
		return true;
	}

	/** The resource at a path ("a/b/c") below root, or null. */
	public static HTTPResource lookupResource(HTTPResource root, String path) throws AmbryInternalException {
		HTTPResource r = root;
		// StringTokenizer skips empty components, so "/a//b/" walks like "a/b", and an empty path
		// returns root.
		StringTokenizer st = new StringTokenizer(path, "/");
		try {
			while (r != null && st.hasMoreTokens())
				r = (r instanceof AgDirectoryResource) ? ((AgDirectoryResource) r).lookup(st.nextToken()) : null;
		} catch (InvalidResourceException e) {
			throw new AmbryInternalException(e.getMessage());
		}
		return r;
	}

	/**
	 * Drops the loaded copy of the resource at url (a path below root), so that it is read
	 * from its store again: another server of the cluster changed it. param is the
	 * invalidation's data, which a stored resource does not need.
	 */
	public static void unloadResource(HTTPResource root, String url, Serializable param) {
		StringTokenizer st = new StringTokenizer(url, "/");
		HTTPResource r = root;
		// Only children already loaded are followed, so nothing is read from the store just to be
		// dropped; a path not loaded stops here.
		while (r != null && st.hasMoreTokens())
			r = (r instanceof AgDirectoryResource) ? ((AgDirectoryResource) r).getLoadedChild(st.nextToken()) : null;
		// The root has no parent to forget it and is never unloaded.
		if (r != null && r.m_parent != null) {
			AgContentCache cache = root.getServer().getContentCache();
			if (cache != null)
				cache.remove(r.m_store.key(r));
			r.m_parent.forget(r.m_identifier);
		}
	}

	public static void unloadResource(HTTPResource root, String[] urls, Serializable param) {
		for (int i = 0; i < urls.length; i++)
			unloadResource(root, urls[i], param);
	}

	// === PERFORM ===========================================================

	/** Serves a request, passing it through the filters met on the way here. */
	public Reply perform(Request req, HTTPFilter[] filters) throws HTTPException {
		for (int i = 0; filters != null && i < filters.length; i++) {
			// Each ingoing filter gets the position of the next filter; the first one that replies
			// ends the request, and no outgoing filter runs then.
			Reply r = filters[i].ingoingFilter(req, filters, i + 1);
			if (r != null)
				return r;
		}
		Reply reply;
		String m = req.getMethod();
		try {
			if (m.equals("GET") || m.equals("HEAD"))
				reply = get(req);
			else if (m.equals("PUT"))
				reply = put(req);
			else if (m.equals("POST"))
				reply = post(req);
			else if (m.equals("DELETE"))
				reply = delete(req);
			else if (m.equals("OPTIONS"))
				reply = options(req);
			else
				reply = ErrorLogResource.errorReply(this, req, 501,
					"Method " + m + " is not implemented.", null, null);
		} catch (InvalidResourceException e) {
			// A store failure becomes a 500 page and still passes the outgoing filters.
			reply = ErrorLogResource.errorReply(this, req, 500, e.getMessage(), getURL(), e);
		}
		// Outgoing filters run in reverse order, last filter first, each given its own position.
		for (int i = (filters == null) ? 0 : filters.length; --i >= 0; ) {
			Reply r = filters[i].outgoingFilter(req, reply, filters, i);
			if (r != null)
				return r;
		}
		return reply;
	}

	/** The methods this resource answers, for Allow headers. */
	protected String getAllowedMethods() {
		return "GET, HEAD, PUT, DELETE, OPTIONS";
	}

	/** Sends the content, or 304 if it is not newer than the client's copy. */
	protected Reply get(Request req) throws HTTPException, InvalidResourceException {
		// A modification time of 0 means unknown, so the full content is always sent then.
		if (m_lastModified != 0 && req.getHeader("if-modified-since") != null) {
			try {
				long since = ZonedDateTime.parse(req.getHeader("if-modified-since"),
					DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
				// HTTP dates have whole seconds, so both sides are cut to seconds: modified at
				// 10:00:00.750 against a client copy of 10:00:00 gives 304.
				if (m_lastModified / 1000 <= since / 1000) {
					Reply r = req.makeReply(304);
					r.setLastModified(m_lastModified);
					return r;
				}
			} catch (RuntimeException e) {
				// a date we cannot read is ignored
			}
		}
		byte[] content = m_store.loadContent(this);
		Reply reply = req.makeReply(200);
		String type = m_contentType;
		// The stored type wins; without one the type is guessed from the name ("a.html" gives
		// text/html), and failing that it is octet-stream.
		if (type == null)
			type = URLConnection.guessContentTypeFromName(m_identifier);
		reply.setContentType(type == null ? "application/octet-stream" : type);
		if (m_lastModified != 0)
			reply.setLastModified(m_lastModified);
		reply.setStream(new ByteArrayInputStream(content), content.length);
		return reply;
	}

	/** Replaces the content with the request's body. */
	protected Reply put(Request req) throws HTTPException, InvalidResourceException {
		// The user is checked before the body is read, so an anonymous client never has its body
		// taken.
		checkUser(req);
		String since = req.getHeader("if-unmodified-since");
		try {
			// An unknown modification time always fails the condition with 412. The weekday is
			// stripped because the RFC 1123 parser rejects a weekday that does not match the date.
			if (since != null && (m_lastModified == 0 || m_lastModified / 1000 > ZonedDateTime.parse(since.replaceFirst("^[A-Za-z]+, *", ""),
					DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() / 1000))
				return ErrorLogResource.errorReply(this, req, 412, getURL() + " may have changed since " + since, null, null);
		} catch (RuntimeException e) {
			// a date we cannot read is ignored (a wrong weekday is dropped before)
		}
		byte[] body = readBody(req);
		// Without a Content-Type header the old type is kept.
		if (req.getHeader("content-type") != null)
			m_contentType = req.getHeader("content-type");
		m_store.save(this, body);
		return req.makeReply(204);
	}

	protected Reply post(Request req) throws HTTPException, InvalidResourceException {
		Reply r = ErrorLogResource.errorReply(this, req, 405,
			"Method POST is not allowed on " + getURL() + ".", null, null);
		r.setHeaderValue("Allow", getAllowedMethods());
		return r;
	}

	/** Removes the resource (and all below it) from its directory. */
	protected Reply delete(Request req) throws HTTPException, InvalidResourceException {
		checkUser(req);
		// Checked after the user, so an anonymous client is asked to log in even for the root.
		if (m_parent == null)
			return ErrorLogResource.errorReply(this, req, 403, "The root cannot be deleted.", null, null);
		m_parent.removeChild(this);
		return req.makeReply(204);
	}

	protected Reply options(Request req) throws HTTPException, InvalidResourceException {
		Reply r = req.makeReply(200);
		r.setHeaderValue("Allow", getAllowedMethods());
		r.setContentLength(0);
		return r;
	}

	/** Changes take a logged-in user; an anonymous one is asked to log in. */
	protected void checkUser(Request req) throws HTTPException {
		if (!req.getClient().isUserLoggedIn())
			throw new AgForceLogOnException();
	}

	/**
	 * The whole body of the request (empty if it has none), after a 100 (Continue) if the
	 * client waits for one; a broken body is a 400.
	 */
	protected byte[] readBody(Request req) throws HTTPException {
		try {
			// A client waiting for 100 (Continue) sends no body until it gets one, so this must
			// come before reading.
			req.getClient().sendContinue(req);
			InputStream in = req.getInputStream();
			return (in == null) ? new byte[0] : in.readAllBytes();
		} catch (IOException e) {
			throw new HTTPException(ErrorLogResource.errorReply(this, req, 400,
				"The request body cannot be read: " + e.getMessage(), null, null));
		}
	}

	// === PICKLE ============================================================

	/**
	 * Writes the resource's stored state: class, name, content type, modification time,
	 * attributes (properties text) and content (length then bytes).
	 */
	public void pickle(DataOutputStream out) throws IOException {
		// The fields carry no tags, so this order is the format. writeUTF throws
		// UTFDataFormatException on strings over 65535 encoded bytes, including the attributes
		// text.
		out.writeUTF(getClass().getName());
		out.writeUTF(m_identifier);
		// A missing content type is written as "".
		out.writeUTF(m_contentType == null ? "" : m_contentType);
		out.writeLong(m_lastModified);
		out.writeUTF(getAttributesText());
		byte[] content;
		try {
			content = m_store.loadContent(this);
		} catch (InvalidResourceException e) {
			throw new IOException(e.getMessage());
		}
		out.writeInt(content.length);
		out.write(content);
	}
}
