package com.syrorio.srv.compctx;

import java.util.Iterator;

/**
 * The context of a component call (EJB or servlet) running on a thread.
 */
public interface AgiInvocationContext {
	/** The listeners (AgiUserTxListener) told when the component begins a user transaction. */
	Iterator getUserTxListeners();
}
