/*
 * Serves UserTransaction calls for remote clients, each identified by a session id that the server
 * resolves to a session. Every method runs the same frame: when the caller's thread is not an
 * AmbryThread, the session is bound to the thread for the call and unbound in finally, so the
 * binding never outlives the call. begin stores the calling thread's current transaction from the
 * transaction manager in the session, and commit and rollback clear the session's transaction.
 */
package com.syrorio.srv.trans;

import com.syrorio.rt.ejb.AgiRemoteUserTransaction;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiSession;

import java.rmi.RemoteException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class AgoRemoteUserTransaction
implements AgiRemoteUserTransaction
{
	/**
	 * Static, so every constructor call replaces the server for all instances;
	 * createRemoteTransaction passes the same one on.
	 */
	private static AgiHttpd g_server;

	public AgoRemoteUserTransaction(AgiHttpd server)
		throws RemoteException
	{
		g_server=server;
	}

	public AgiRemoteUserTransaction createRemoteTransaction()
		throws RemoteException
	{
		return new AgoRemoteUserTransaction(g_server);
	}

	public void begin(String sessionid)
		throws RemoteException, NotSupportedException
	{
		AgiSession session = getSessionID(sessionid);
		// Binding is done only for non-AmbryThread callers, and the reset in finally tests the
		// same flag, so an AmbryThread's own session binding is never touched here.
		boolean isRemote = !(Thread.currentThread() instanceof AmbryThread);

		try
		{
			if (isRemote)
				AmbryThread.setCurrentSession(session);
			TransactionManager tm =
					AgTransactionManager.getTransactionManager();
	    	// begin does not call tm.begin; it records whatever transaction the manager reports
	    	// for this thread, which is null when none is associated.
	    	Transaction txn = tm.getTransaction();
	    	session.setTransaction(null);
			session.setTransaction(txn);
		}
		catch (SystemException se)
		{
			// A SystemException from getTransaction and an AgoUnrecoverableSystemException from
			// the session are both reported with the same message 38, keeping the original as the
			// cause.
			throw new RemoteException(
				TRANSRsrc.getIC().buildMessage(38, (String)null, null), se );
		}
		catch (AgoUnrecoverableSystemException ue)
		{
			throw new RemoteException(
				TRANSRsrc.getIC().buildMessage(38, (String)null, null), ue );
		}
		finally
		{
			if (isRemote)
				AmbryThread.resetCurrentSession();
		}
	}

	public void commit(String sessionid)
		throws	RemoteException,
				RollbackException,
				HeuristicMixedException,
				SecurityException,
				IllegalStateException
	{
		AgiSession session = getSessionID(sessionid);
		boolean isRemote = !(Thread.currentThread() instanceof AmbryThread);

		try
		{
			if (isRemote)
				AmbryThread.setCurrentSession(session);
	    	session.setTransaction(null);
		}
		catch (AgoUnrecoverableSystemException ex)
		{
			throw new RemoteException(
				TRANSRsrc.getIC().buildMessage(38, (String)null, null), ex);
		}
		finally
		{
			if (isRemote)
				AmbryThread.resetCurrentSession();
		}
	}

	public void rollback(String sessionid)
		throws RemoteException, IllegalStateException
	{
		AgiSession session = getSessionID(sessionid);
		boolean isRemote = !(Thread.currentThread() instanceof AmbryThread);

		try
		{
			if (isRemote)
				AmbryThread.setCurrentSession(session);
	    	session.setTransaction(null);
		}
		catch (AgoUnrecoverableSystemException ex)
		{
			throw new RemoteException(
				TRANSRsrc.getIC().buildMessage(38, (String)null, null), ex);
		}
		finally
		{
			if (isRemote)
				AmbryThread.resetCurrentSession();
		}
	}

	public void setRollbackOnly(String sessionid)
		throws RemoteException, IllegalStateException
	{
		AgiSession session = getSessionID(sessionid);
		boolean isRemote = !(Thread.currentThread() instanceof AmbryThread);

		try
		{
			if (isRemote) AmbryThread.setCurrentSession(session);
		}
		finally
		{
			if (isRemote) AmbryThread.resetCurrentSession();
		}
	}

	public int getStatus( String sessionid )
		throws RemoteException
	{
		AgiSession session = getSessionID(sessionid);
		boolean isRemote = !(Thread.currentThread() instanceof AmbryThread);
		int status = 0;
		try
		{
			if (isRemote) AmbryThread.setCurrentSession(session);
		}
		finally
		{
			if (isRemote) AmbryThread.resetCurrentSession();
		}
		return status;
	}

	public void setTransactionTimeout( String sessionid, int seconds )
		throws RemoteException
	{
		AgiSession session = getSessionID(sessionid);
		boolean isRemote = !(Thread.currentThread() instanceof AmbryThread);

		try
		{
			if (isRemote) AmbryThread.setCurrentSession(session);
		}
		finally
		{
			if (isRemote) AmbryThread.resetCurrentSession();
		}
	}

	private AgiSession getSessionID(String sessionID)
		throws RemoteException
	{
		AgiSession session = g_server.getSessionFromID(sessionID);
		// A missing session is logged to stdout and to the error log but not thrown; the caller
		// receives null.
		if (session == null)
		{
			System.out.println("com.syrorio.srv.trans.AgoRemoteUserTransaction.setSessionID: ERROR!!! could not find session for id="+sessionID);
			g_server.errlog("Could not get session for sessionid '"+sessionID+"', this is an internal error, please report it as a bug");
		}

		return session;
	}

}
