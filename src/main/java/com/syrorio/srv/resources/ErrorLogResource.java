package com.syrorio.srv.resources;

import com.syrorio.srv.html.HtmlGenerator;
import com.syrorio.srv.http.Reply;
import com.syrorio.srv.http.Request;

/**
 * Builds the server's error replies and logs the errors of the server itself.
 */
public class ErrorLogResource extends HTTPResource {
	/**
	 * An HTML error page with the status, the message and the detail (which may be null).
	 * An error of the server (status 500 and up) goes to the error log, with the resource
	 * (may be null) and the cause (may be null).
	 */
	public static Reply errorReply(HTTPResource source, Request req, int status, String message,
			String detail, Throwable cause) {
		Reply reply = req.makeReply(status);
		HtmlGenerator g = new HtmlGenerator(status + " " + reply.getReason());
		// Message and detail are escaped, since they may carry text from the request into the
		// page.
		g.append("<p>" + HtmlGenerator.escape(message) + "</p>\n");
		if (detail != null)
			g.append("<p>" + HtmlGenerator.escape(detail) + "</p>\n");
		reply.setStream(g);
		// Only server errors are logged, and only when the request has a client to reach the
		// server through.
		if (status >= 500 && req.getClient() != null)
			req.getClient().getServer().errlog((source == null ? "" : source.getURL() + ": ")
				+ message + (cause == null ? "" : " (" + cause + ")"));
		return reply;
	}
}
