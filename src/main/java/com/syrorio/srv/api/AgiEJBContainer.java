package com.syrorio.srv.api;

import javax.transaction.Transaction;

/**
 * An EJB container of a database.
 */
public interface AgiEJBContainer
{
	/** Forgets the transaction context kept for this transaction. */
	public void removeTransaction(Transaction tran);
}
