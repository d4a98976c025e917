package com.syrorio.srv.resources;

import com.syrorio.rt.util.AgoObjectInputStream;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryException;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.busobj.PvBusinessObject;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * The Invoker ("SilverStream/Invoker"), through which clients call business objects and
 * servlets; the server requires it at start and hands it to servlet requests. A client invokes
 * an agent with POST ?agent=database:class[&amp;datasource=true] (no database: the webmaster's),
 * the body the Java serialization of the argument (empty: null); the reply is the serialization
 * of the result, or of the exception the agent threw (see rt.util.AgoURLHelper). The agent runs
 * in the caller's session; datasource=true invokes its data source object. The argument may
 * hold only classes of the project's packages and of java.* (and arrays of them).
 */
public class AgInvokerResource extends HTTPResource {

	private static final ObjectInputFilter ARG_FILTER = ObjectInputFilter.Config.createFilter("com.syrorio.**;java.**;!*");

	protected String getAllowedMethods() {
		return "POST, OPTIONS";
	}

	protected Reply get(Request req) throws HTTPException, InvalidResourceException {
		return AgSessionResource.error(this, req, 405, "Method " + req.getMethod() + " is not allowed on " + getURL() + ".");
	}

	protected Reply put(Request req) throws HTTPException, InvalidResourceException {
		return get(req);
	}

	protected Reply delete(Request req) throws HTTPException, InvalidResourceException {
		return get(req);
	}

	protected Reply post(Request req) throws HTTPException, InvalidResourceException {
		Hashtable q = AgSessionResource.params(req);
		String agent = (String) q.get("agent");
		if (agent == null || agent.length() == 0)
			return AgSessionResource.error(this, req, 400, "No agent to invoke");
		int colon = agent.indexOf(':');
		String db = (colon < 0) ? AgWebbaseMgr.getWebbaseMgr().getWebmaster().getDBName() : agent.substring(0, colon);
		AmbryWebbase wb;
		try {
			wb = AgWebbaseMgr.lookup(db);
		} catch (AmbryException e) {
			return AgSessionResource.error(this, req, 404, e.getMessage());
		}
		byte[] body = readBody(req);
		Object arg = null;
		if (body.length > 0) {
			try (AgoObjectInputStream in = new AgoObjectInputStream(new ByteArrayInputStream(body),
					Thread.currentThread().getContextClassLoader())) {
				in.setObjectInputFilter(ARG_FILTER);
				arg = in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				return AgSessionResource.error(this, req, 400, "The argument cannot be read: " + e);
			}
		}
		Object result;
		try {
			result = PvBusinessObject.invokeBusinessObject(wb, req.getClient().getSession(),
				agent.substring(colon + 1), (Serializable) arg, "true".equals(q.get("datasource")));
		} catch (Exception e) {
			result = e;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(result);
		} catch (IOException e) {
			throw new InvalidResourceException("The result of " + agent + " cannot be sent: " + e);
		}
		return AgSessionResource.bytes(req, "application/x-java-serialized-object", out.toByteArray());
	}
}
