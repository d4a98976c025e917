package com.syrorio.srv.api;

import java.rmi.RemoteException;

/**
 * An entity bean whose cached state is written back when its transaction completes.
 */
public interface AgiEJBTransactionSynchronization
{
	/** Drops the cached state. */
	public void invalidateBean();

	public boolean isFlushing();

	public void setFlushing(boolean flushing);

	/** Writes the state back; returns the failure, or null. */
	public RemoteException beforeCompletion(boolean commit);
}
