package com.syrorio.srv.resources;

import com.syrorio.srv.http.AgForceLogOnException;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;

/**
 * The login resource ("SilverStream/Login", ini com.syrorio.srv.ambry.Location.Login): a GET
 * asks the client to log in (401) until its session has a user, then answers the user's name
 * (text/plain). Clients call it before changing their password (rt.form.AgfForm.setPassword).
 */
public class AgLoginResource extends HTTPResource {

	protected String getAllowedMethods() {
		return "GET, HEAD, OPTIONS";
	}

	protected Reply get(Request req) throws HTTPException, InvalidResourceException {
		// The client gets 401 until its session has a user; only then is the name sent.
		if (!req.getClient().getSession().isUserLoggedIn())
			throw new AgForceLogOnException();
		return AgSessionResource.text(req, new String[] { req.getClient().getSession().getPrincipal().getName() });
	}

	/**
	 * PUT and DELETE go through error so the 405 reply carries the Allow header.
	 */
	protected Reply put(Request req) throws HTTPException, InvalidResourceException {
		return AgSessionResource.error(this, req, 405, "Method PUT is not allowed on " + getURL() + ".");
	}

	protected Reply delete(Request req) throws HTTPException, InvalidResourceException {
		return AgSessionResource.error(this, req, 405, "Method DELETE is not allowed on " + getURL() + ".");
	}
}
