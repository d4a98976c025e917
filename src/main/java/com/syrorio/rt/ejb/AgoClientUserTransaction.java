/*
 * Pairs a local JTS UserTransaction with a remote AgiRemoteUserTransaction, and each operation
 * runs on the local one first and then forwards to the remote one with the stored session id. The
 * local transaction is resolved lazily through the ORB singleton and kept in a static field. All
 * instances share the first one built, using the server and port of whichever instance first
 * called getJTS. Remote failures go through throwUserTransactionException, whose returned cause
 * each method casts and rethrows and also keeps in original_exception.
 */
package com.syrorio.rt.ejb;

import com.syrorio.jbroker.api.transaction.TSIdentification;
import com.syrorio.jts.client.TransactionService;
import com.syrorio.orb.util.AgoOrbSingleton;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;

public class AgoClientUserTransaction implements AgiUserTransaction
{
	private AgiRemoteUserTransaction m_rUTx;
	private Throwable original_exception = null;
	private String m_iiopTargetServer;
	private int m_iiopNameServicePort;
	/**
	 * Static, so it is shared by every instance once set; it stays null until a getJTS call
	 * succeeds.
	 */
	private static UserTransaction m_JTSuserTrans = null;
	private String m_Sessionid;

	public AgoClientUserTransaction (AgiRemoteUserTransaction rUTx, String iiopTargetServer, int iiopNameServicePort, String Sessionid)
	{
		this.m_rUTx = rUTx;
		this.m_iiopTargetServer = iiopTargetServer;
		this.m_iiopNameServicePort = iiopNameServicePort;
		this.m_Sessionid = Sessionid;
	}

	private javax.transaction.UserTransaction getJTS()
	{
		if (m_JTSuserTrans == null)
		{
			try
			{
				Properties props = new Properties();
				// The remote address has the form iiop:server:port, e.g. server appsrv and port
				// 1050 give "iiop:appsrv:1050".
				String target = "iiop:"+this.m_iiopTargetServer+":"+this.m_iiopNameServicePort;
				props.setProperty("transaction.service.remote.addresses", target);
				TransactionService jts = new TransactionService(props);
				ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();
				// Identifies jts to the ORB's TSIdentification, then resolves the ORB's
				// UserTransaction reference and caches it. On InvalidName the trace is printed,
				// null is returned and the next call tries again.
				TSIdentification tsIdent = (TSIdentification)orb.resolve_initial_references("TSIdentification");
				tsIdent.identifyTransactionService(jts);
				m_JTSuserTrans = (javax.transaction.UserTransaction)orb.resolve_initial_references("UserTransaction");
			}
			catch (InvalidName e)
			{
				e.printStackTrace();
			}
		}
		return m_JTSuserTrans;
	}

	public void begin()
		throws javax.transaction.NotSupportedException, javax.transaction.SystemException
	{
		try
		{
			// The local transaction begins before the remote call, so a RemoteException from the
			// remote begin leaves the local one already begun.
			getJTS().begin();
			m_rUTx.begin(this.m_Sessionid);
		}
		catch (RemoteException r)
		{
			// NotSupportedException and SystemException causes are rethrown as they are. Any other
			// unwrapped cause, such as a RollbackException, becomes a SystemException carrying its
			// message.
			original_exception = throwUserTransactionException (r);
			if (original_exception instanceof NotSupportedException)
				throw (NotSupportedException)original_exception;
			else if (original_exception instanceof SystemException)
				throw (SystemException)original_exception;
			else
				throw new SystemException(original_exception.getMessage());
		}
	}
    
	public void commit()
		throws java.lang.IllegalStateException, javax.transaction.HeuristicMixedException, javax.transaction.HeuristicRollbackException, javax.transaction.RollbackException, java.lang.SecurityException, javax.transaction.SystemException
	{
		{
			// The remote commit runs only after the local commit has succeeded.
			// If the local commit throws, its exception propagates and the remote side is not committed.
			getJTS().commit();
		}
		{
			try
			{
				m_rUTx.commit(this.m_Sessionid);
			}
			catch (RemoteException r)
			{
				original_exception = throwUserTransactionException (r);
				// Each unwrapped cause is rethrown as its own type, so callers see the server's
				// RollbackException or HeuristicMixedException directly.
				if (original_exception instanceof RollbackException)
					throw (RollbackException)original_exception;
				else if (original_exception instanceof HeuristicMixedException)
					throw (HeuristicMixedException)original_exception;
				else if (original_exception instanceof HeuristicRollbackException)
					throw (HeuristicRollbackException)original_exception;
				else if (original_exception instanceof SecurityException)
					throw (SecurityException)original_exception;
				else if (original_exception instanceof IllegalStateException)
					throw (IllegalStateException)original_exception;
				else if (original_exception instanceof SystemException)
					throw (SystemException)original_exception;
			}
		}
	}

	public void rollback()
		throws IllegalStateException, SecurityException, SystemException
	{
		try
		{
			// Local first, then remote: the remote rollback always runs, and its exception replaces
			// a local one.
			getJTS().rollback();
		}
		finally
		{
			try
			{
				m_rUTx.rollback(this.m_Sessionid);
			}
			catch (RemoteException r)
			{
				original_exception = throwUserTransactionException (r);
				// Only security, illegal-state and system causes are rethrown from the remote
				// rollback.
				if (original_exception instanceof SecurityException)
					throw (SecurityException)original_exception;
				else if (original_exception instanceof IllegalStateException)
					throw (IllegalStateException)original_exception;
				else if (original_exception instanceof SystemException)
					throw (SystemException)original_exception;
			}
		}
	}

	public void setRollbackOnly() 
		throws IllegalStateException, SystemException
	{
		try
		{
			// Marks the local transaction first, then the remote one, using the same exception
			// mapping as begin minus NotSupportedException.
			getJTS().setRollbackOnly();
			m_rUTx.setRollbackOnly(this.m_Sessionid);
		}
		catch (RemoteException r)
		{
			original_exception = throwUserTransactionException (r);
			if (original_exception instanceof IllegalStateException)
				throw (IllegalStateException)original_exception;
			else if (original_exception instanceof SystemException)
				throw (SystemException)original_exception;
			else
				throw new SystemException(original_exception.getMessage());
		}
	}

	public int getStatus()
		throws SystemException
	{
		//status can only be retrieved from one
		int status = 0;
		try
		{
			// The returned status comes only from the local transaction. The remote getStatus
			// result is discarded, and only its exceptions affect the outcome.
			status = getJTS().getStatus();
			m_rUTx.getStatus(this.m_Sessionid);
		}
		catch (RemoteException r)
		{
			original_exception = throwUserTransactionException (r);
			if (original_exception instanceof SystemException)
				throw (SystemException)original_exception;
			else
				throw new SystemException(original_exception.getMessage());
		}
		return status;
	}
	
	public void setTransactionTimeout(int seconds)
		throws SystemException
	{
		try
		{
			// The timeout in seconds is applied locally first, then sent remotely with the session
			// id.
			getJTS().setTransactionTimeout(seconds);
			m_rUTx.setTransactionTimeout(this.m_Sessionid, seconds);
		}
		catch (RemoteException r)
		{
			original_exception = throwUserTransactionException (r);
			if (original_exception instanceof SystemException)
				throw (SystemException)original_exception;
			else
				throw new SystemException(original_exception.getMessage());
		}
	}

	/**
	 * Unwraps r.detail. If it is one of seven transaction exception types it is returned for the
	 * caller to cast and throw. With no detail the trace is printed and a SystemException with r's
	 * message is thrown, and any other detail becomes a SystemException with the detail's message.
	 * For example, a RemoteException wrapping RollbackException returns it, and commit rethrows it
	 * as RollbackException.
	 */
	public Throwable throwUserTransactionException (RemoteException r) throws SystemException
	{
		if (r.detail == null)
		{
			r.printStackTrace();
			throw new SystemException(r.getMessage());
		}
		else if (r.detail instanceof NotSupportedException)
		{
			return r.detail;
		}
		else if (r.detail instanceof RollbackException)
		{
			return r.detail;
		}
		else if (r.detail instanceof HeuristicMixedException)
		{
			return r.detail;
		}
		else if (r.detail instanceof HeuristicRollbackException)
		{
			return r.detail;
		}
		else if (r.detail instanceof SecurityException)
		{
			return r.detail;
		}
		else if (r.detail instanceof IllegalStateException)
		{
			return r.detail;
		}
		else if (r.detail instanceof SystemException)
		{
			return r.detail;
		}
		else throw new SystemException(r.detail.getMessage());
	}
}
