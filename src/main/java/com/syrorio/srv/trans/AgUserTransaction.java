/*
 * Implements UserTransaction by forwarding each call to a transaction manager captured at
 * construction, and after begin tells every listener of the active invocation context that a
 * transaction started.
 */
package com.syrorio.srv.trans;

import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.compctx.AgiUserTxListener;

import java.util.Iterator;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 *
 * This class encapsulates our implementation of the transaction manager
 *
 */
public class AgUserTransaction
	implements UserTransaction
{
	private TransactionManager TM = null;

	public AgUserTransaction()
	{
		super();
		// Captured once: an instance built before AgTransactionManager.initialize keeps NullTM,
		// whose begin throws NotSupportedException.
		TM = AgTransactionManager.getTransactionManager();
	}

	public void begin()
	    throws NotSupportedException, SystemException, IllegalStateException
	{
		TM.begin();
		// Listeners are notified only after the manager has started the transaction for this
		// thread, so getTransaction returns the new one.
		notifyUTBegin(TM.getTransaction());
    }

	public void commit()
	    throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
	{
		TM.commit();
    }

	public void rollback()
	    throws IllegalStateException, SecurityException, SystemException
	{
		TM.rollback();
    }

	public void setRollbackOnly()
	    throws IllegalStateException, SystemException
	{
		TM.setRollbackOnly();
    }

	public int getStatus()
	    throws SystemException
	{
		return TM.getStatus();
	}

	public void setTransactionTimeout(int seconds)
		throws SystemException
	{
		TM.setTransactionTimeout(seconds);
    }
    
	private void notifyUTBegin(Transaction trans)
		throws SystemException,
				NotSupportedException,
				IllegalStateException
	{
		AgUserTransactionEvent txEvent = new AgUserTransactionEvent(trans);
		
		AgiInvocationContext IC =
			AgInvocationCtxMgrFactory.getInvocationContextMgr().getActiveInvocationContext();
		// With no active invocation context or no listener iterator, begin returns without
		// notifying anyone; null listener entries are skipped.
		if(IC!=null)
		{
			Iterator listeners = IC.getUserTxListeners();

			if (listeners != null)
			{
                while (listeners.hasNext())
                {
                	AgiUserTxListener lis =
                		(AgiUserTxListener) listeners.next();

                    if (lis != null)
                    {
                        try
                        {
                            lis.started(txEvent);
                        }
                        catch (IllegalStateException e)
                        {
                            // A listener rejecting the start with IllegalStateException causes the
                            // new transaction to be marked rollback-only and the exception
                            // rethrown, so begin fails and later listeners are not notified; other
                            // runtime exceptions from a listener pass through without that
                            // marking.
                            setRollbackOnly();
                            throw e;
                        }
                    }
                }
			}
		}
    }
}
