package com.syrorio.srv.page;

import com.syrorio.rt.util.AgoApiException;
import com.syrorio.shr.page.AgiPageManager;
import com.syrorio.shr.page.AgpPage;
import com.syrorio.srv.api.AgiSession;

/**
 * The server pages of a session. This server has no page compiler, so no server-relative
 * URL names a page yet.
 */
public class AgpPageManager implements AgiPageManager {
	private AgiSession m_session;

	/**
	 * session must not be null: every page request uses its ID.
	 */
	public AgpPageManager(AgiSession session) {
		m_session = session;
	}

	public AgpPage getSessionManagedPage(String serverRelativeUrl) throws AgoApiException {
		// This throws for every URL. The session is used only to put its ID in the message.
		throw new AgoApiException("No server page at " + serverRelativeUrl + " for session " + m_session.getID());
	}

	/** The session ends: its pages are dropped. */
	public void reset() {
	}
}
