package com.syrorio.srv.resources;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryException;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.LookupResult;
import com.syrorio.srv.http.LookupState;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;
import com.syrorio.srv.http.SilverSession;
import com.syrorio.srv.sql.AgConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A database of the server in its tree (as AgWebbaseResource) whose URL,
 * http://host:port/database, is the download URL of its forms and views. A request to the
 * database itself with a query is one of the form runtime's exchanges:
 * <ul>
 * <li>the table data exchange of rt.util.TableDataStoreHTTP (see there): GET ?store=..., POST
 * ?update (by a logged-in user, in one transaction), GET ?store=...&amp;close;</li>
 * <li>the popup form request of rt.form.PvHelperDialog: POST ?refurl=path&amp;refname=name
 * [&amp;query=filter][&amp;order-by=order] (the body is not used) names the form stored at path
 * (relative to the database) as a part of the caller's stores for the session; the reply is its
 * class name;</li>
 * <li>GET ?requery-if-closed, the runner's check that the server answers.</li>
 * </ul>
 * A store name is a path whose first name is a presentation, the form (or view) of that name
 * under the forms (views) path, whose metadata gives Table, the table of its own store, and
 * Store { Name = control path; Table = table } nodes for its controls' stores; a name registered
 * by a popup request goes on in that popup form, with its filter and order. Tables come from
 * the stored presentations only (a store's spec is not used). AgTableData reads and writes the
 * rows.
 */
public class AgDataResource extends AgWebbaseResource {
	/**
	 * Session keys are REF + database id + "/" + refname, so registrations are kept apart per
	 * database and session.
	 */
	private static final String REF = "com.syrorio.srv.resources.ref:";

	/** The database itself, asked with a query, is the target of the exchanges. */
	public boolean lookup(LookupState ls, LookupResult lr) throws HTTPException {
		// Only the database itself with a query is handled here. A path below it, or a request
		// without a query, goes through the normal tree lookup.
		if (!ls.hasMoreComponents() && ls.getQueryString() != null) {
			lr.setTarget(this);
			return true;
		}
		return super.lookup(ls, lr);
	}

	protected String getAllowedMethods() {
		return "GET, HEAD, POST, OPTIONS";
	}

	/** The resource at a path below the database's root, or null. */
	HTTPResource lookupPath(String path) throws InvalidResourceException {
		try {
			HTTPResource root = loadWebbaseRoot(null);
			return (root == null) ? null : lookupResource(root, path);
		} catch (AmbryException e) {
			throw new InvalidResourceException(e.getMessage());
		}
	}

	/** The metadata a stored presentation holds. */
	static AgMetaData readMeta(HTTPResource r) throws InvalidResourceException {
		try {
			// Any load or parse failure becomes an InvalidResourceException that names the
			// presentation.
			return MetaDataParser.fromStream(new ByteArrayInputStream(r.m_store.loadContent(r)));
		} catch (Exception e) {
			throw new InvalidResourceException("The presentation " + r.getURL() + " cannot be read: " + e.getMessage());
		}
	}

	/** The class of a presentation: its ClassName, else the generated class named by its path. */
	static String className(AgMetaData meta, String path) {
		String cls = meta.getStringValue("ClassName");
		if (cls != null)
			return cls;
		// The path must start with the views or the forms path. For example, forms path F with
		// path F + "a/b" and no ClassName gives com.syrorio.gen.forms.a.b.
		boolean view = path.startsWith(AGC.getViewsPath());
		String name = path.substring((view ? AGC.getViewsPath() : AGC.getFormsPath()).length());
		return (view ? "com.syrorio.gen.views." : "com.syrorio.gen.forms.") + name.replace('/', '.');
	}

	protected Reply get(Request req) throws HTTPException, InvalidResourceException {
		Hashtable q = AgSessionResource.params(req);
		String store = (String) q.get("store");
		if (store == null) {
			// The runner's check gets an empty text reply.
			if (q.containsKey("requery-if-closed"))
				return AgSessionResource.text(req, new String[0]);
			return AgSessionResource.error(this, req, 400, "No store asked for");
		}
		SilverSession session = req.getClient().getSession();
		if (q.containsKey("close")) {
			// close drops the registration under the store's last name, the same key a popup POST
			// used for its refname.
			String[] names = store.split("/");
			session.setAttribute(REF + getIdentifier() + "/" + names[names.length - 1], null);
			return AgSessionResource.text(req, new String[0]);
		}
		AgConnection conn = null;
		AmbryWebbase wb = null;
		try {
			String[] source = source(session, store);
			// For example, registered filter "a=1" and query "b=2" give "(a=1) and (b=2)".
			String filter = combine(source[1], (String) q.get("query"));
			// A request's order-by replaces the registered order rather than adding to it.
			String order = (q.get("order-by") != null) ? (String) q.get("order-by") : source[2];
			wb = AgWebbaseMgr.lookup(getIdentifier());
			conn = wb.getConnection();
			AgMetaData rows = new AgTableData(conn.getConnection(), source[0]).getRows(filter, order,
				(String) q.get("columns"));
			return metaReply(req, rows);
		} catch (AgoApiException e) {
			return failure(req, e);
		} catch (SQLException e) {
			return failure(req, e);
		} catch (AmbryException e) {
			throw new InvalidResourceException(e.getMessage());
		} finally {
			// wb is null when the webbase lookup failed; then there is no connection to give back.
			if (wb != null)
				wb.releaseConnection(conn);
		}
	}

	protected Reply post(Request req) throws HTTPException, InvalidResourceException {
		Hashtable q = AgSessionResource.params(req);
		SilverSession session = req.getClient().getSession();
		if (q.containsKey("refurl") && q.containsKey("refname")) {
			readBody(req);
			String path = (String) q.get("refurl");
			// A refurl starting with /database/ is made relative: for database db, "/db/forms/x"
			// becomes "forms/x". The +2 covers both slashes.
			if (path.startsWith("/" + getIdentifier() + "/"))
				path = path.substring(getIdentifier().length() + 2);
			HTTPResource form = lookupPath(path);
			if (form == null)
				return AgSessionResource.error(this, req, 404, "No form " + path);
			// A later popup with the same refname replaces this one for the rest of the session.
			session.setAttribute(REF + getIdentifier() + "/" + q.get("refname"),
				new String[] { path, (String) q.get("query"), (String) q.get("order-by") });
			return AgSessionResource.text(req, new String[] { className(readMeta(form), path) });
		}
		if (!q.containsKey("update"))
			return AgSessionResource.error(this, req, 400, "Unknown data request " + req.getQueryString());
		// Only updates need a logged-in user. Reads, close and popup registration do not.
		checkUser(req);
		AgMetaData changes;
		try {
			changes = MetaDataParser.fromStream(new ByteArrayInputStream(readBody(req)));
		} catch (Exception e) {
			return AgSessionResource.error(this, req, 400, "The changes cannot be read: " + e.getMessage());
		}
		AgConnection conn = null;
		AmbryWebbase wb = null;
		try {
			wb = AgWebbaseMgr.lookup(getIdentifier());
			conn = wb.getConnection();
			// All changes run in one transaction. Any failure leaves before commitTransaction.
			conn.startTransaction();
			Hashtable tables = new Hashtable();
			AgMetaData reply = new AgMetaData();
			for (AgMetaData c = changes.getFirstChild(); c != null; c = c.getNextMetaData()) {
				// The table comes from the presentations named by [Store], never from the change
				// itself.
				String table = source(session, c.getStringValue("[Store]", ""))[0];
				// There is one AgTableData per table, shared by all changes to that table in this
				// request.
				AgTableData data = (AgTableData) tables.get(table);
				if (data == null) {
					data = new AgTableData(conn.getConnection(), table);
					tables.put(table, data);
				}
				Object key = data.apply(c);
				// Only inserts are answered, each with its new key, in the order of the inserts.
				if ("Insert".equals(c.getType())) {
					AgMetaData row = reply.addChild();
					row.setType("Row");
					row.setValue("[Key]", key);
				}
			}
			conn.commitTransaction();
			return metaReply(req, reply);
		} catch (AgoApiException e) {
			return failure(req, e);
		} catch (SQLException e) {
			return failure(req, e);
		} catch (AmbryException e) {
			throw new InvalidResourceException(e.getMessage());
		} finally {
			if (wb != null)
				wb.releaseConnection(conn);
		}
	}

	/** {table, filter, order} of a store (see the class comment). */
	private String[] source(SilverSession session, String store)
			throws AgoApiException, InvalidResourceException {
		String[] names = store.split("/");
		// The first name is a form of that name if one exists, else a view.
		String path = AGC.getFormsPath() + names[0];
		HTTPResource pres = lookupPath(path);
		if (pres == null) {
			path = AGC.getViewsPath() + names[0];
			pres = lookupPath(path);
		}
		String rel = "", filter = null, order = null;
		for (int i = 1; i < names.length; i++) {
			// A registered name restarts the walk in its popup form, with that popup's filter and
			// order, and the names after it are a control path there. For example, in
			// "Orders/grid/pick/sub" with pick registered, rel becomes "sub" in pick's form.
			String[] ref = (String[]) session.getAttribute(REF + getIdentifier() + "/" + names[i]);
			if (ref != null) {
				pres = lookupPath(path = ref[0]);
				rel = "";
				filter = ref[1];
				order = ref[2];
			} else
				rel = (rel.length() == 0) ? names[i] : rel + "/" + names[i];
		}
		if (pres == null)
			throw new AgoMissingDataException("No presentation for the store " + store);
		AgMetaData meta = readMeta(pres);
		// An empty rel means the presentation's own Table; otherwise it is the Store node whose
		// Name is rel.
		if (rel.length() > 0)
			meta = meta.findChild("Store", "Name", rel);
		String table = (meta == null) ? null : meta.getStringValue("Table");
		// A missing Store node and a missing Table both end here as missing data (404).
		if (table == null)
			throw new AgoMissingDataException("No table for the store " + store + " in " + path);
		return new String[] { table, filter, order };
	}

	private static String combine(String a, String b) {
		// Null or blank parts are ignored; when both are missing the result is null.
		boolean hasA = a != null && a.trim().length() > 0, hasB = b != null && b.trim().length() > 0;
		return (hasA && hasB) ? "(" + a + ") and (" + b + ")" : hasA ? a : b;
	}

	private static Reply metaReply(Request req, AgMetaData meta) throws InvalidResourceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			MetaDataStreamer.toStream(meta, out, null, 0);
		} catch (IOException e) {
			throw new InvalidResourceException(e.getMessage());
		}
		return AgSessionResource.bytes(req, "text/x-silver-metadata", out.toByteArray());
	}

	/** The status the client end expects for a failure (see TableDataStoreHTTP). */
	private Reply failure(Request req, Exception e) {
		// SQLSTATE classes 22 (data exception) and 23 (integrity constraint violation) count as
		// bad input (400). Any other failure is 500.
		int status = 500;
		if (e instanceof AgoInvalidDataException)
			status = 400;
		else if (e instanceof AgoMissingDataException)
			status = 404;
		else if (e instanceof AgoDataConcurrencyException)
			status = 409;
		else if (e instanceof SQLException && ((SQLException) e).getSQLState() != null
				&& (((SQLException) e).getSQLState().startsWith("22") || ((SQLException) e).getSQLState().startsWith("23")))
			status = 400;
		return ErrorLogResource.errorReply(this, req, status, e.getMessage(), null, e);
	}
}
