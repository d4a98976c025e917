/*
 * Configures and exposes the server's transaction manager as process-wide static state.
 * setSystemProps copies JTS settings from the daemon configuration into system properties.
 * initialize then resolves the TransactionService from the ORB and swaps the NullTM placeholder
 * for that service's TransactionManager. recover hands the resource-manager registry to the same
 * service. Call order matters: setSystemProps before initialize so the properties exist first, and
 * initialize before recover and before the first getUserTransaction, since otherwise currJTS is
 * null and the cached UserTransaction would hold NullTM.
 */
package com.syrorio.srv.trans;

import com.syrorio.jts.api.RecoveryListener;
import com.syrorio.jts.api.TransactionService;
import com.syrorio.jts.api.XAResourceHandleMapper;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AGC;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandler;
import com.syrorio.srv.rm.AgRMConnectionFactoryRegistry;

import java.io.File;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.omg.CORBA.ORB;

/**
 *
 *
 * Top PBKS level transaction manager singleton class... calls the workhorse JTS interface, and
 * also provides the UserTransaction interface.
 *
 */
public class AgTransactionManager
	implements RecoveryListener
{
	/**
	 * Name of the log subdirectory used when no log directory is configured; it is resolved under
	 * the application root, or directly under the filesystem root when there is none.
	 */
	private static final String TX_LOG_DIR = "txlog";

	/**
	 * Stash properties that are normally defined in the app configuration file into system
	 * properties that the JTS needs.
	 *
	 * A lot of properties!
	 */
	public static void setSystemProps(ServerHandler svrHandler, DaemonProperties props)
	{
		// Each property follows the same rule: a value already set as a system property wins,
		// otherwise the daemon configuration value is copied in, and a missing configuration value
		// leaves the property unset.
		if (null == System.getProperty("transaction.service.id"))
		{
			String ts_id = props.getString(svrHandler, "transaction.service.id", null);
			if (null != ts_id) System.setProperty("transaction.service.id", ts_id);
		}

		if (null == System.getProperty("transaction.service.transaction.timeout"))
		{
			String timeout = props.getString(svrHandler, "transaction.service.transaction.timeout", null);
			if (null != timeout)
				System.setProperty("transaction.service.transaction.timeout", timeout);
		}

		if (null == System.getProperty("transaction.service.log.directory"))
		{
			String log_dir = props.getString(svrHandler, "transaction.service.log.directory", null);
			// Only the log directory gets a default. Example: with application root /srv/app the
			// property becomes /srv/app/txlog; with no root it is File.separator plus txlog, so
			// /txlog on a Unix filesystem.
			if (null == log_dir)
			{
				// Default to a log directory under the application root, or the filesystem root
				File appRoot = AGC.getApplicationRoot();
				if (null != appRoot)
					log_dir = new File(appRoot, TX_LOG_DIR).getAbsolutePath();
				else
				{
					StringBuffer sb = new StringBuffer();
					sb.append(File.separator);
					sb.append(TX_LOG_DIR);
					log_dir = new File(sb.toString()).getAbsolutePath();
				}
			}
			if (null != log_dir)
				System.setProperty("transaction.service.log.directory",log_dir);
		}

		if (null == System.getProperty("transaction.service.log.type"))
		{
			String log_type = props.getString(svrHandler, "transaction.service.log.type", null);
			if (null != log_type)
				System.setProperty("transaction.service.log.type",log_type);
		}

		if (null == System.getProperty("transaction.service.log.file.maxsize"))
		{
			String max = props.getString(svrHandler,"transaction.service.log.file.maxsize",null);
			if (null != max)
				System.setProperty("transaction.service.log.file.maxsize",max);
		}

		if (null == System.getProperty("transaction.service.log.file.prealloc"))
		{
			String prealloc =
				props.getString(svrHandler,"transaction.service.log.file.prealloc",null);
			if (null != prealloc)
				System.setProperty("transaction.service.log.file.prealloc",prealloc);
		}

		if (null == System.getProperty("transaction.service.recovery.worker.threads"))
		{
			String ts_threads =
				props.getString(
					svrHandler,
					"transaction.service.recovery.worker.threads",
					null);
			if (null != ts_threads)
				System.setProperty("transaction.service.recovery.worker.threads",ts_threads);
		}

		if (null == System.getProperty("transaction.service.recovery.resource.retry.mins"))
		{
			String retry_mins =
				props.getString(
					svrHandler,
					"transaction.service.recovery.resource.retry.mins",
					null);
			if (null != retry_mins)
				System.setProperty("transaction.service.recovery.resource.retry.mins", retry_mins);
		}

		if (null == System.getProperty("transaction.service.debug.modes"))
		{
			String debug_modes =
				props.getString(
					svrHandler,
					"transaction.service.debug.modes",
					null);
			if (null != debug_modes)
				System.setProperty("transaction.service.debug.modes",debug_modes);
		}

	}


	/**
	 * Starts as NullTM so getTransactionManager returns a usable object before initialize, which
	 * replaces it with the JTS manager; currUT is created lazily and currJTS stays null until
	 * initialize succeeds.
	 */
	private static TransactionManager currTM = new NullTM();
	private static UserTransaction currUT;
	private static TransactionService currJTS;


	// Placeholder transaction manager used until initialize() succeeds
    private static class NullTM
    		implements TransactionManager
    {

    	/**
    	 * Starting a transaction is refused. The other NullTM methods act as if no transaction is
    	 * associated: status is none, getTransaction and suspend return null, and resume accepts
    	 * only null. The timeout is ignored, and commit, rollback and setRollbackOnly throw
    	 * IllegalStateException.
    	 */
    	public void begin()
            throws NotSupportedException, SystemException
        {
	        throw new NotSupportedException(
	        	"CAN NOT START TRANSACTIONS WITH NullTM");
        }

		public void commit()
		    throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
		{
			throw new IllegalStateException();
		}

		public int getStatus()
		    throws SystemException
		{
			return Status.STATUS_NO_TRANSACTION;
        }

		public Transaction getTransaction()
		    throws SystemException
		{
			return null;
		}

		public void resume(Transaction tobj)
		    throws InvalidTransactionException, IllegalStateException, SystemException
		{
			if (tobj != null)
				throw new IllegalStateException();
        }

		public void rollback()
		    throws IllegalStateException, SecurityException, SystemException
		{
            throw new IllegalStateException();
        }

		public void setRollbackOnly()
		    throws IllegalStateException, SystemException
		{
            throw new IllegalStateException();
	    }

		public void setTransactionTimeout(int seconds)
		{
        }

		public Transaction suspend()
		{
			return null;
        }

	}

    /**
     * Resolves the TransactionService initial reference from the shared ORB and takes its
     * transaction manager. Any failure, including a failed cast, is rethrown with only its
     * message. If getTransactionManager fails, currJTS is already set while currTM keeps its old
     * value.
     */
    public static void initialize()
    	throws TransactionManagerException
    {
    	try
    	{
			ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();

			currJTS = (TransactionService) orb.resolve_initial_references("TransactionService");
			currTM = currJTS.getTransactionManager();
    	}
    	catch (Exception ex)
    	{
    		throw new TransactionManagerException(ex.getMessage());
    	}
    }

	public void recoveryCompleted()
	{
		// Nothing to do here yet
	}

	/**
	 * Runs JTS recovery; when not synchronous, this class is passed as the recovery listener.
	 */
	public static void recover(boolean coldstart, boolean synch)
		throws TransactionManagerException
    {
    	XAResourceHandleMapper registry = AgRMConnectionFactoryRegistry.getRMConnectionFactoryRegistry();
    	try
        {
    		RecoveryListener recListener = null;
    		// A null listener is passed when synch is true; otherwise a fresh instance receives
    		// recoveryCompleted, which does nothing. If initialize never succeeded, currJTS is
    		// null, and the resulting NullPointerException is printed and rethrown as
    		// TransactionManagerException like any other failure.
    		if (!synch) recListener = new AgTransactionManager();
            currJTS.recover(registry, coldstart, recListener);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	throw new TransactionManagerException(ex.getMessage());
        }
    }

    public static TransactionManager getTransactionManager()
    {
        return currTM;
    }


    public static UserTransaction getUserTransaction()
    {
    	// Created lazily and then shared; AgUserTransaction captures the current manager in its
    	// constructor, so one created before initialize keeps NullTM.
    	if (currUT == null) currUT = new AgUserTransaction();
    	return currUT;
    }


    public static void setUserTransaction(UserTransaction UT)
    {
    	// Replaces the shared instance; passing null makes the next getUserTransaction create a
    	// new AgUserTransaction.
    	currUT = UT;
    }


}
