package com.syrorio.srv.busobj;

import com.syrorio.srv.api.AgiSession;

/**
 * Tells the server's business objects of session events.
 */
public interface AgiServerEventProducer {
	/** A user of the session is logging out. */
	void fireUserLogoutListeners(AgiSession session);
}
