/*
 * Tracks the beans enlisted in one transaction, using the m_beans map and m_newBean inherited from
 * AgoObjectCache, and writes them out when the transaction completes. At beforeCompletion, a
 * transaction already marked for rollback only has its beans invalidated. Otherwise
 * flushTransactionCache calls each bean's beforeCompletion in sorted order, and any returned error
 * or thrown exception marks the transaction rollback-only. A thrown exception is also kept for
 * getSavedException. afterCompletion then removes the transaction from the container, whatever the
 * outcome.
 */
package com.syrorio.srv.trans;

import com.syrorio.rt.util.Qsort;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiEJBTransactionSynchronization;
import com.syrorio.srv.api.AgiTransactionContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public final class AgoTransactionContext extends AgoObjectCache implements AgiTransactionContext {

   private Transaction m_tran;
   private AgiEJBContainer m_container;
   /**
    * Counter handed out by getNextChangeNumber; it starts at 1 and goes back to 1 after every
    * flush that has beans and after a rollback invalidation.
    */
   private int m_changeCount;
   private boolean m_containerTransactionContext;
   /**
    * Exception caught in beforeCompletion, kept because that callback cannot throw it to the
    * caller.
    */
   private Exception m_exception;

   public AgoTransactionContext(Transaction tran, AgiEJBContainer container) {
      super();
      m_tran = tran;
      m_container = container;
      m_changeCount = 1;
   }

   /**
    * Post-increment returns the current value and then advances it: after construction the calls
    * yield 1, 2, 3, and after a reset the next call yields 1 again.
    */
   public int getNextChangeNumber() {
      return m_changeCount++;
   }

   public void beforeBegin() { }

   public void afterBegin() { }

   public void beforeCompletion() {
      try {
         TransactionManager tm = AgTransactionManager.getTransactionManager();
         Transaction currTrans = tm.getTransaction();

         // The status is read from the manager's current transaction rather than from m_tran.
         if (Status.STATUS_MARKED_ROLLBACK == currTrans.getStatus()) {
            // the transaction is already marked for rollback, so the cached beans are just invalidated
            Iterator iter = m_beans.values().iterator();
            while (iter.hasNext()) {
               AgiEJBTransactionSynchronization sync = (AgiEJBTransactionSynchronization)iter.next();
               sync.invalidateBean();
            }
            m_newBean = null;
            m_changeCount = 1;
         }
         else {
            // A non-null result means one bean's flush failed, and the remaining beans were not
            // flushed.
            RemoteException ex = flushTransactionCache(true);
            if (null != ex) {
               // the transaction can't be committed
               m_tran.setRollbackOnly();
            }            
         }
      } 
      catch (Exception x) {
         // save the exception for later
         m_exception = x;
         // setRollbackOnly can fail as well; its exception is dropped so that the first exception
         // stays saved.
         try {
            m_tran.setRollbackOnly();
         } catch (Exception ex) { }
      }
      
   }

   /**
    * Collects every cached bean plus m_newBean, sorts them with Qsort when there are two or more,
    * and calls beforeCompletion(commit) on each. It stops at the first non-null RemoteException
    * and returns it, or returns null. With no beans it returns null at once and leaves the counter
    * and m_newBean unchanged.
    */
   public RemoteException
   flushTransactionCache(boolean commit) throws RemoteException,
                                                EJBException,
                                                DuplicateKeyException {

      // collect the cached beans and the new one, then sort them before flushing

      ArrayList changes = new ArrayList();
      Iterator iter = m_beans.values().iterator();
      while (iter.hasNext()) {
         changes.add(iter.next());
      }

      if (null != m_newBean) {
         changes.add(m_newBean);
      }
      int size = changes.size();
      if (size == 0) {
         return null;
      }
      if (size > 1) {
         Qsort.sort(changes, false);
      }
      RemoteException ex = null;
      for (int i = 0; i < size; i++) {
         AgiEJBTransactionSynchronization sync = (AgiEJBTransactionSynchronization)changes.get(i);
         // The flag skips a bean whose flush is already under way, so a nested call does not flush
         // it a second time.
         if (!sync.isFlushing()) {
            sync.setFlushing(true);
            try {
               ex = sync.beforeCompletion(commit);
               if (ex != null)
                  break;
            }
            finally {
               // The flag is cleared in finally, so it is reset even when beforeCompletion throws.
               sync.setFlushing(false);
            }
         }
      }
      // The reset happens even when the loop stopped early on an error.
      m_newBean = null;
      m_changeCount = 1;
      return ex;
   }

   public void afterCompletion(int success) {
      // The success status is ignored; the transaction is removed from the container after every
      // completion.
      m_container.removeTransaction(m_tran);
   }

   public void setContainerTransactionContext(boolean containerTransactionContext) {
      m_containerTransactionContext = containerTransactionContext;
   }

   public boolean getContainerTransactionContext() {
      return m_containerTransactionContext;
   }

   public Exception getSavedException() {
      // if we've had an exception at "beforeCompletion()", it's returned here
      return m_exception;
   }
}
