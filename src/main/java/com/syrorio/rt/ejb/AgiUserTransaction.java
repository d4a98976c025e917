package com.syrorio.rt.ejb;

import javax.transaction.UserTransaction;

/**
 * The user transaction a client of the server works with: its local transaction and the
 * server's transaction of the same session, begun and ended together.
 */
public interface AgiUserTransaction extends UserTransaction
{
}
