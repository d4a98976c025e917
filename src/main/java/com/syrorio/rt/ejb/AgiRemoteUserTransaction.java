/*
 * Declares the remote side of a user transaction: each operation takes a session id string and can
 * fail with RemoteException. AgoClientUserTransaction calls these methods after the matching local
 * call. createRemoteTransaction yields another object of this same interface.
 */
package com.syrorio.rt.ejb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;

public interface AgiRemoteUserTransaction
	extends Remote
{
	public void begin(String Sessionid) throws java.rmi.RemoteException, NotSupportedException;

	public void commit(String Sessionid)
		throws java.rmi.RemoteException, RollbackException, HeuristicMixedException, SecurityException, IllegalStateException;

	public void rollback(String Sessionid) throws java.rmi.RemoteException, IllegalStateException;

	public void setRollbackOnly(String Sessionid) throws java.rmi.RemoteException, IllegalStateException;

	public int getStatus(String Sessionid) throws java.rmi.RemoteException;

	public void setTransactionTimeout(String Sessionid, int i) throws java.rmi.RemoteException;
    
    public AgiRemoteUserTransaction createRemoteTransaction() throws java.rmi.RemoteException;	
}
