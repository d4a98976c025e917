package com.syrorio.srv.ejb;

import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.http.httpd;
import com.syrorio.srv.resources.AgUserManager;

/**
 * The EJB 1.1 container of a database. The server deploys no enterprise beans, so the
 * container holds none.
 */
public class AgoEJBContainer {
	private String m_label;

	public AgoEJBContainer(httpd server, AgiDatabase db, AgUserManager users, String label) {
		// Only the label is kept; the server, database and users are not used.
		m_label = label;
	}

	public String toString() {
		return m_label;
	}
}
