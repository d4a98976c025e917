package com.syrorio.srv.compctx;

import com.syrorio.srv.trans.AgUserTransactionEvent;

/**
 * Told when a component begins a user transaction; it may refuse with an
 * IllegalStateException.
 */
public interface AgiUserTxListener {
	/**
	 * event describes the user transaction being begun.
	 */
	void started(AgUserTransactionEvent event);
}
