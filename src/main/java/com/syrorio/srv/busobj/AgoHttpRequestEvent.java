/*
 * Builds a servlet request from the server's Request by wrapping a dynamic proxy whose handler
 * answers each HttpServletRequest method by its name. On every call the handler works out where
 * the path ends. It then tries the request line, header and context methods, then the client
 * methods when the Request has a Client. Anything else gets the default of its return type: zero
 * or false for primitives, null for objects.
 */
package com.syrorio.srv.busobj;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.srv.http.Client;
import com.syrorio.srv.http.Request;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The servlet view of an HTTP request handed to business objects (login listeners, loggers):
 * request line, headers, client and session data of the server's Request. The database is
 * the context path; the servlet invoker is the servlet context when it is one. What a plain
 * HTTP request has no value for answers as empty.
 */
public class AgoHttpRequestEvent extends HttpServletRequestWrapper implements AgiHttpServletRequest {

	public AgoHttpRequestEvent(Object servletInvoker, String dbName, Request request) {
		// The constructor must hand super a finished request, so the view is built in a static
		// method whose lambda captures the arguments.
		super(view(servletInvoker, dbName, request));
	}

	private static HttpServletRequest view(Object invoker, String db, Request req) {
		// The handler runs again on every call, so each answer reflects the Request as it is at
		// that moment.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
			new Class[] { HttpServletRequest.class },
			(proxy, m, args) -> answer(proxy, m, args, invoker, db, req));
	}

	private static Object answer(Object proxy, Method m, Object[] args, Object invoker, String db,
			Request req) throws Exception {
		Client client = req.getClient();
		URL url = req.getURL();
		String path = req.getURLPath();
		// cut ends the path: the first '?', or an earlier ';'. For "/db/page;x=1?a=b" cut falls on
		// the ';', so getRequestURI gives "/db/page".
		int cut = path.indexOf('?');
		// A ';' after the '?' belongs to the query string, not to the path.
		if (path.indexOf(';') >= 0 && (cut < 0 || path.indexOf(';') < cut))
			cut = path.indexOf(';');
		switch (m.getName()) {
		case "getMethod": return req.getMethod();
		case "getProtocol": return req.getVersion();
		case "getRequestURI": return cut < 0 ? path : path.substring(0, cut);
		case "getRequestURL":
			return new StringBuffer(url.getProtocol() + "://" + url.getAuthority()
				+ (cut < 0 ? path : path.substring(0, cut)));
		case "getQueryString": return req.getQueryString();
		// The database name stands in as the context path: "sales" gives "/sales", and no database
		// gives the empty root context.
		case "getContextPath": return db == null ? "" : "/" + db;
		case "getScheme": return url.getProtocol();
		case "getServerName": return url.getHost();
		// getPort is -1 when the URL names no port, so the scheme's default is used instead, 80
		// for http.
		case "getServerPort": return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		case "getHeader": return req.getHeader((String) args[0]);
		case "getHeaderNames": return req.getHeaderNames();
		case "getHeaders":
			String h = req.getHeader((String) args[0]);
			// Only the single value getHeader gives is returned, wrapped as a one-element
			// enumeration.
			return h == null ? Collections.emptyEnumeration() : Collections.enumeration(Collections.singleton(h));
		case "getIntHeader":
			String v = req.getHeader((String) args[0]);
			// A missing header gives -1; a value that is not a number lets parseInt's
			// NumberFormatException escape to the caller.
			return v == null ? -1 : Integer.parseInt(v.trim());
		case "getContentLength": return req.getContentLength();
		case "getContentLengthLong": return (long) req.getContentLength();
		case "getContentType": return req.getHeader("content-type");
		case "getServletContext": return invoker instanceof ServletContext ? invoker : null;
		case "toString": return "AgoHttpRequestEvent " + req.getMethod() + " " + url;
		// Without these two cases hashCode would fall through to 0 and equals to false, even when
		// a proxy is compared with itself.
		case "hashCode": return System.identityHashCode(proxy);
		case "equals": return proxy == args[0];
		}
		// These are answered only when the Request has a client; without one they fall to the
		// defaults below, e.g. isSecure false and getRemoteUser null.
		if (client != null) {
			switch (m.getName()) {
			case "getRemoteAddr": return client.getInetAddress().getHostAddress();
			case "getRemoteHost": return client.getInetAddress().getHostName();
			case "getRemotePort": return client.getPort();
			case "isSecure": return client.isSSL();
			case "getRequestedSessionId": return client.getRequestedSessionId();
			case "getUserPrincipal": return client.isUserLoggedIn() ? client.getUser() : null;
			case "getRemoteUser": return client.isUserLoggedIn() ? client.getUser().getName() : null;
			case "getAuthType":
				return client.getSession() == null ? null : client.getSession().getAuthType();
			}
		}
		Class t = m.getReturnType();
		// Array.get on a fresh one-element array yields the boxed default of the primitive, e.g. 0
		// for int or false for boolean. Void and object return types give null.
		return (t.isPrimitive() && t != void.class) ? Array.get(Array.newInstance(t, 1), 0) : null;
	}
}
