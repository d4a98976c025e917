package com.syrorio.srv.fulltextsearch;

import com.syrorio.srv.http.httpd;

/**
 * The full-text indexer of the server's documents. It needs the platform's text search
 * engine, which this server does not ship: initialize reports that indexing is off.
 */
public class FullTextIndexer {
	private static httpd g_server;

	/**
	 * Keeping the server makes propertyChanged refuse changes until terminate clears it.
	 */
	public static synchronized void initialize(httpd server, int debug, boolean helperInUse) {
		g_server = server;
		server.warning("full text indexing is not available: no text search engine is installed");
	}

	/** A fulltextsearch property changed; it can be applied only while no indexer runs. */
	public static synchronized boolean propertyChanged(String name) {
		// False between initialize and terminate, so a changed property is taken only while no
		// indexer was initialized.
		return g_server == null;
	}

	public static synchronized void terminate() {
		// Property changes can be applied again after this.
		g_server = null;
	}
}
