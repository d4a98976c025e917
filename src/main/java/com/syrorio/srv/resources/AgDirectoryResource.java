package com.syrorio.srv.resources;

import com.syrorio.srv.html.HtmlGenerator;
import com.syrorio.srv.http.HTTPException;
import com.syrorio.srv.http.LookupResult;
import com.syrorio.srv.http.LookupState;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A resource that holds other resources. GET lists them (unless the server disables
 * directory listings); PUT, or POST when the server allows it, to a new name in the
 * directory stores a new document there.
 */
public class AgDirectoryResource extends HTTPResource {
	/** Request state naming the resource a PUT or POST is to create here. */
	static final String NEW_RESOURCE = "new-resource";

	private Hashtable m_children = new Hashtable();   // name -> loaded HTTPResource

	/** The child of that name, loaded from the store on first use; null if none. */
	public synchronized HTTPResource lookup(String name) throws InvalidResourceException {
		HTTPResource r = (HTTPResource) m_children.get(name);
		if (r == null) {
			Resource res = m_store.loadChild(this, name);
			// A stored child that is not an HTTPResource is an error, not a null.
			if (res != null && !(res instanceof HTTPResource))
				throw new InvalidResourceException(name + " in " + getURL() + " is no HTTP resource");
			r = (HTTPResource) res;
			// Misses are not remembered, so a missing name is asked of the store every time.
			if (r != null)
				m_children.put(name, r);
		}
		return r;
	}

	/** The child of that name if it is loaded, else null. */
	synchronized HTTPResource getLoadedChild(String name) {
		return (HTTPResource) m_children.get(name);
	}

	/** Drops the loaded child of that name; it is read from the store when asked again. */
	synchronized void forget(String name) {
		m_children.remove(name);
	}

	/**
	 * Makes and stores a new child of the given resource class.
	 * @param contentType its content type, or null.
	 * @param content its content, or null.
	 */
	public synchronized HTTPResource createResource(String identifier, String className,
			String contentType, byte[] content) throws InvalidResourceException {
		// lookup also loads from the store, so a child that is stored but not yet loaded still
		// counts as existing.
		if (lookup(identifier) != null)
			throw new InvalidResourceException(identifier + " already exists in " + getURL());
		HTTPResource r;
		try {
			r = (HTTPResource) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new InvalidResourceException("Cannot make a resource of class " + className);
		}
		r.initialize(m_store, 0, this, identifier, contentType, null, 0);
		// The child is saved before it is cached, so if save throws it is not added to m_children.
		m_store.save(r, content);
		m_children.put(identifier, r);
		return r;
	}

	/** Deletes a child and everything below it. */
	synchronized void removeChild(HTTPResource child) throws InvalidResourceException {
		// The store delete comes first; if it throws, the loaded child stays.
		m_store.delete(child);
		m_children.remove(child.getIdentifier());
	}

	/**
	 * Goes on with the next name of the path. "/dir" asked for with GET or HEAD is sent to
	 * "/dir/", so that the relative links of the listing work. A missing last name is the
	 * target of a PUT (or allowed POST) that creates it.
	 */
	public boolean lookup(LookupState ls, LookupResult lr) throws HTTPException {
		if (!ls.hasMoreComponents()) {
			Request req = ls.getRequest();
			// Only external GET and HEAD requests are redirected; internal lookups and other
			// methods go on to the directory itself.
			if (!ls.isDirectory() && req != null && !ls.isInternal()
					&& (req.getMethod().equals("GET") || req.getMethod().equals("HEAD"))) {
				String url = req.getURL().toString();
				int end = url.length();
				if (url.indexOf(';') > 0)
					end = url.indexOf(';');
				if (url.indexOf('?') > 0 && url.indexOf('?') < end)
					end = url.indexOf('?');
				Reply r = req.makeReply(301);
				r.setLocation(url.substring(0, end) + "/" + url.substring(end));
				lr.setReply(r);
				return true;
			}
			return super.lookup(ls, lr);
		}
		String name = ls.getNextComponent();
		HTTPResource child;
		try {
			child = lookup(name);
		} catch (InvalidResourceException e) {
			Request req = ls.getRequest();
			// A load failure becomes a 500 reply. A lookup without a request gets only the
			// exception.
			throw new HTTPException(e.getMessage(), (req == null) ? null
				: ErrorLogResource.errorReply(this, req, 500, e.getMessage(), getURL(), e));
		}
		if (child != null)
			return child.lookup(ls, lr);
		Request req = ls.getRequest();
		// Only the last name may be missing. A missing name with more path after it finds nothing.
		if (!ls.hasMoreComponents() && req != null && (req.getMethod().equals("PUT")
				|| (req.getMethod().equals("POST") && getServer().getAllowCreateOnPost()))) {
			// The new name reaches put() through the request state.
			req.setState(NEW_RESOURCE, name);
			lr.setTarget(this);
			return true;
		}
		lr.setTarget(null);
		return false;
	}

	protected String getAllowedMethods() {
		return "GET, HEAD, DELETE, OPTIONS";
	}

	/** Lists the children, with relative links. */
	protected Reply get(Request req) throws HTTPException, InvalidResourceException {
		if (getServer().getDisableDirListing())
			return ErrorLogResource.errorReply(this, req, 403,
				"Directory listing is disabled on this server.", null, null);
		Vector names = m_store.listChildren(this);
		HtmlGenerator g = new HtmlGenerator("Index of " + getURL());
		g.append("<ul>\n");
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			String href;
			try {
				// URLEncoder turns a space into '+', which in a path is a literal plus, so spaces
				// become %20. The link is relative, which is why /dir is redirected to /dir/.
				href = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				href = name;
			}
			g.append("<li><a href=\"" + href + "\">" + HtmlGenerator.escape(name) + "</a></li>\n");
		}
		g.append("</ul>\n");
		Reply reply = req.makeReply(200);
		reply.setStream(g);
		return reply;
	}

	/** Creates the new document the lookup found missing. */
	protected Reply put(Request req) throws HTTPException, InvalidResourceException {
		String name = req.getState(NEW_RESOURCE);
		// A PUT to the directory itself with a resource-class header only checks the user and
		// answers 204.
		if (name == null && req.getHeader("resource-class") != null) {
			checkUser(req);
			return req.makeReply(204);   // the package exists already
		}
		if (name == null) {
			Reply r = ErrorLogResource.errorReply(this, req, 405,
				"Method " + req.getMethod() + " is not allowed on " + getURL() + ".", null, null);
			r.setHeaderValue("Allow", getAllowedMethods());
			return r;
		}
		checkUser(req);
		byte[] body = readBody(req);
		String cls = req.getHeader("resource-class");
		// Only a resource-class ending in ResourceClass.Directory makes a directory. Any other
		// value, or none, makes a plain HTTPResource.
		HTTPResource r = createResource(name, (cls != null && cls.endsWith("ResourceClass.Directory"))
			? AgDirectoryResource.class.getName() : HTTPResource.class.getName(),
			req.getHeader("content-type"), body);
		Reply reply = req.makeReply(201);
		reply.setLocation(r.getURL());
		reply.setContentLength(0);
		return reply;
	}

	protected Reply post(Request req) throws HTTPException, InvalidResourceException {
		// A POST gets NEW_RESOURCE only when lookup allowed the create. Otherwise put answers 405,
		// or 204 when a resource-class header is given.
		return put(req);
	}
}
