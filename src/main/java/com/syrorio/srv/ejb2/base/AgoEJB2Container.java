package com.syrorio.srv.ejb2.base;

import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.http.httpd;
import com.syrorio.srv.resources.AgUserManager;

/**
 * The EJB 2 container of a database. The server deploys no enterprise beans, so the
 * container holds none.
 */
public class AgoEJB2Container {
	private String m_label;

	public AgoEJB2Container(httpd server, AgiDatabase db, AgUserManager users, String label) {
		// Only the label is kept; the server, database and users are not used.
		m_label = label;
	}

	public String toString() {
		return m_label;
	}
}
