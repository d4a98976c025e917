package com.syrorio.srv.resources;

import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.http.AgForceLogOnException;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;
import com.syrorio.srv.http.SilverSession;
import com.syrorio.srv.security.AgPrincipal;
import com.syrorio.srv.security.AgUser;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The session resource ("SilverStream/Session", ini com.syrorio.srv.ambry.Location.Session): it
 * answers the GET requests of the client's HTTP session, rt.util.AgrServerSessionHTTP (whose
 * class comment lists them), in text/plain UTF-8 lines. getRunPresentationInfo finds the form
 * (or view) stored in the database under its forms (views) path; its metadata gives ClassName
 * (default com.syrorio.gen.forms. or com.syrorio.gen.views. and the name), Bounds {left, top,
 * right, bottom} and Jars (names under the database's jars path). The download URL is the
 * database's URL, the AgDataResource that serves the form's data.
 */
public class AgSessionResource extends HTTPResource {

	protected String getAllowedMethods() {
		return "GET, HEAD, OPTIONS";
	}

	protected Reply get(Request req) throws HTTPException, InvalidResourceException {
		Hashtable q = params(req);
		String action = (String) q.get("action");
		SilverSession session = req.getClient().getSession();
		if ("open".equals(action)) {
			int seconds = session.getMaxInactiveInterval();
			AgiOrbPlatform orb = getServer().getOrbPlatform();
			// With no ORB or no ORB query, the protocol line is sent empty.
			String protocol = (orb == null || orb.getOrbQuery() == null) ? null : orb.getOrbQuery().getProtocolName();
			// Lines, in this order: session, server UUID, inactive interval in seconds (a negative
			// interval is sent as 0), name service port, protocol.
			return text(req, new String[] { session.toString(), getServer().getServerUUID(),
				String.valueOf(Math.max(seconds, 0)), String.valueOf(getServer().getNameServicePort()),
				protocol == null ? "" : protocol });
		}
		if ("ping".equals(action))
			return text(req, new String[0]);
		if ("login".equals(action)) {
			if (!session.isUserLoggedIn())
				throw new AgForceLogOnException();
			return text(req, new String[0]);
		}
		if ("getUser".equals(action)) {
			// A named database that is not found gives 404; the lines themselves never depend on
			// the database.
			if (q.get("database") != null && database(req, (String) q.get("database")) == null)
				return error(this, req, 404, "No database " + q.get("database"));
			Principal p = session.getPrincipal();
			Vector lines = new Vector();
			lines.addElement(p.getName());
			// The first line is always the user's name, then one line per group; only an AgUser
			// lists groups.
			Enumeration groups = (p instanceof AgUser) ? ((AgUser) p).enumerateGroups() : null;
			while (groups != null && groups.hasMoreElements())
				lines.addElement(((AgPrincipal) groups.nextElement()).getName());
			return text(req, (String[]) lines.toArray(new String[lines.size()]));
		}
		if ("getRunPresentationInfo".equals(action))
			return presentationInfo(req, (String) q.get("name"), (String) q.get("kind"), (String) q.get("database"));
		if ("close".equals(action)) {
			session.invalidate();
			return text(req, new String[0]);
		}
		// A missing action also ends here, as "Unknown session action null".
		return error(this, req, 400, "Unknown session action " + action);
	}

	/** Download URL, class name, width, height and jars of a presentation (see the class comment). */
	private Reply presentationInfo(Request req, String name, String kind, String dbName)
			throws HTTPException, InvalidResourceException {
		if (name == null)
			return error(this, req, 400, "No presentation name");
		if (dbName == null)
			dbName = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getDBName();
		AgDataResource db = database(req, dbName);
		boolean view = "View".equalsIgnoreCase(kind);
		String path = (view ? AGC.getViewsPath() : AGC.getFormsPath()) + name;
		// A missing database gives the same 404 as a missing presentation.
		HTTPResource pres = (db == null) ? null : db.lookupPath(path);
		if (pres == null)
			return error(this, req, 404, (view ? "No view " : "No form ") + name + " in the database " + dbName);
		AgMetaData meta = AgDataResource.readMeta(pres);
		int[] b = meta.getIntArrayValue("Bounds");
		// Bounds are left, top, right, bottom; e.g. {10, 20, 410, 320} gives width 400 and height
		// 300.
		if (b == null || b.length < 4)
			throw new InvalidResourceException("The presentation " + path + " has no Bounds");
		URL url = req.getURL();
		// The request's protocol and host:port are reused, so the data and jar URLs match the
		// address the client used.
		String dbURL = url.getProtocol() + "://" + url.getAuthority() + "/" + db.getIdentifier();
		String[] jars = meta.getStringArrayValue("Jars");
		StringBuffer jarURLs = new StringBuffer();
		// Jar URLs are separated by single spaces; without Jars the line is empty.
		for (int i = 0; jars != null && i < jars.length; i++)
			jarURLs.append(i > 0 ? " " : "").append(dbURL).append('/').append(AGC.getJarsPath()).append(jars[i]);
		return text(req, new String[] { dbURL, AgDataResource.className(meta, path),
			String.valueOf(b[2] - b[0]), String.valueOf(b[3] - b[1]), jarURLs.toString() });
	}

	/** The database of that name in the server's tree, or null. */
	private AgDataResource database(Request req, String name) throws InvalidResourceException {
		HTTPResource r = ((AgDirectoryResource) getServer().getRoot()).lookup(name);
		return (r instanceof AgDataResource) ? (AgDataResource) r : null;
	}

	// --- shared by the resources the client programs talk to

	/** The parameters of the request's query (none: empty). */
	static Hashtable params(Request req) {
		String query = req.getQueryString();
		return (query == null) ? new Hashtable() : AgoHTTPHelper.decodeHashtable(query);
	}

	/** A 200 reply of the lines, text/plain UTF-8. */
	static Reply text(Request req, String[] lines) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
			sb.append(lines[i] == null ? "" : lines[i]).append('\n');
		return bytes(req, "text/plain; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A 200 reply of the bytes. */
	static Reply bytes(Request req, String contentType, byte[] content) {
		Reply reply = req.makeReply(200);
		reply.setContentType(contentType);
		reply.setStream(new ByteArrayInputStream(content), content.length);
		return reply;
	}

	/** An error reply (with Allow for 405). */
	static Reply error(HTTPResource r, Request req, int status, String message) {
		Reply reply = ErrorLogResource.errorReply(r, req, status, message, null, null);
		// 405 replies must name the allowed methods.
		if (status == 405)
			reply.setHeaderValue("Allow", r.getAllowedMethods());
		return reply;
	}

	protected Reply put(Request req) throws HTTPException, InvalidResourceException {
		return error(this, req, 405, "Method PUT is not allowed on " + getURL() + ".");
	}

	protected Reply delete(Request req) throws HTTPException, InvalidResourceException {
		return error(this, req, 405, "Method DELETE is not allowed on " + getURL() + ".");
	}
}
