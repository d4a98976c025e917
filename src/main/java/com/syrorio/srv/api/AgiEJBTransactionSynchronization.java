package com.syrorio.srv.api;

import java.rmi.RemoteException;
import javax.ejb.EJBHome;

/**
 * An entity bean whose cached state is written back when its transaction completes.
 */
public interface AgiEJBTransactionSynchronization
{
	/** Drops the cached state. */
	public void invalidateBean();

	/** Whether this is the bean of the given primary key and home. */
	public boolean equals(Object key, EJBHome home);

	/**
	 * Whether the bean is marked as writing its state back; set through setFlushing.
	 */
	public boolean isFlushing();

	public void setFlushing(boolean flushing);

	/** Writes the state back; returns the failure, or null. */
	public RemoteException beforeCompletion(boolean commit);
}
