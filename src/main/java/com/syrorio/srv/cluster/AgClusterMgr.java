package com.syrorio.srv.cluster;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.api.AgiCluster;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.sql.AgConnection;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;

/**
 * Holds the cluster connection state in static fields, so there is one callback, one namespace URL
 * and one naming context per JVM, shared by every caller.
 */
public class AgClusterMgr {

   static void dp(String message) {
      System.out.println(message);
   }

   // Default sleep interval in milliseconds
   // It is 30 seconds
   static final int g_defaultSleep = 30000;

   // Callback object
   static AgoSilverServerCallback g_callback;

   /**
    * Set once by shutdown() and never cleared; the retry loop reads it after each wait to stop
    * retrying.
    */
   private static boolean m_shuttingDown = false;

   // Variable to help in sleeping, if needed
   private static byte[] m_waitLock = new byte[0];

   /*
    *  name of the naming service to obtain namespace information
    */

   private static String g_clusterNamespaceURL = null;

   /*
    *  naming context for the namespace of the cluster
    */

   private static javax.naming.Context g_clusterContext = null;

   /**
    * Connects the server to its cluster's first cache manager, if the
    * server belongs to a cluster. Returns null when it does not.
    */

   public static com.syrorio.srv.cluster.AgoSilverServerCallback connect(
         AgiSilverServer server, AgiCluster cluster)
         throws java.sql.SQLException,
         com.syrorio.srv.cluster.AgoCacheMgrConnectException,
         com.syrorio.srv.cluster.AgoCacheMgrConfigurationException {

      // connect() has already been called
      if (null != g_callback) {
         // A second call returns the existing callback without touching the database or the naming
         // service; the retrying overload clears the callback first to force a fresh connect.
         return g_callback;
      }

      // Obtain a provider
      AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();

      // Connect to the metadata repository
      AgConnection dbConn = webmaster.getConnection();

      // Every exit path below, including the early null return and the thrown exceptions, goes
      // through the finally that gives the database connection back.
      try {

         // Check whether SilverServer "just" started up is in a cluster
         if (null == server.isServerInCluster(dbConn)) {
            // no cluster, move on ...
            return null;
         }

         // The server belongs to a cluster, so take a look at the
         // configuration

         // Use server configuration to get a list of connection points
         AgoCacheMgrGroup cmGroup = AgoCacheMgrGroup.lookup(dbConn,
               ((AgoClusterEnv) server.getServerClusterEnv()).getCacheMgrGroup());
         // Only the first element is used; the group is a Hashtable keyed by "host:port", so which
         // manager comes first is not the order of rows in the table.
         Enumeration e = cmGroup.getCacheMgrs();
         if (!e.hasMoreElements()) {
            // There is no cache manager defined; cluster is not configured
            String msg = ClusterRsrc.getString(1);
            // An empty group counts as a configuration error, not a connect error, so the retrying
            // overload does not retry it and it reaches the caller straight away.
            throw new AgoCacheMgrConfigurationException(msg);
         }

         // Grab the first cache manager
         AgoCacheMgr cmgr = (AgoCacheMgr) e.nextElement();

         // Get the cache name and UUID
         String lookupName = "SilverStream-CacheMgr";
         // The webmaster UUID identifies this server to the cache manager through the callback.
         String uuid = webmaster.getUUID().toString();

         // Instantiate a callback module and
         // connect SilverServer to the cluster
         g_callback = new AgoSilverServerCallback(cmgr.getPort(),
               cmgr.getHost(), uuid, server, cluster);

         // The URL is built from the chosen manager's host and port with an empty name, so it
         // points at the root of that manager's naming service.
         g_clusterNamespaceURL = AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(cmgr.getHost(), cmgr.getPort(), "");

         // Naming and CORBA communication failures are wrapped as RemoteException so the outer
         // handler turns them into AgoCacheMgrConnectException, which the retry loop catches.
         try {
            Context ctx = new InitialContext();

            Object obj = ctx.lookup(g_clusterNamespaceURL);

            // The callback is already stored at this point; if this lookup fails g_callback is
            // cleared again before the exception is thrown.
            g_clusterContext = (javax.naming.Context)
                           PortableRemoteObject.narrow(obj,
                                           Context.class);
         } catch (NamingException ex) {
            throw new RemoteException(ex.getMessage());
         } catch (COMM_FAILURE ex) {
            throw new RemoteException(ex.getMessage());
         }

         // Set state variable, SilverServer IS in a cluster
         server.setResourcesInServerCluster(true);
      }
      catch (RemoteException x) {
         g_callback = null;
         throw new AgoCacheMgrConnectException(x, x.getMessage());
      }
      catch (MalformedURLException x) {
         throw new AgoCacheMgrConnectException(x, x.getMessage());
      }
      catch (NotBoundException x) {
         throw new AgoCacheMgrConnectException(x, x.getMessage());
      }
      finally {
         // Make sure connection is freed
         webmaster.releaseConnection(dbConn);
      }

      return g_callback;
   }

   /**
    * Tries to connect up to tryCnt times, waiting sleepInterval seconds
    * between attempts, unless the server is shutting down.
    */

   public static com.syrorio.srv.cluster.AgoSilverServerCallback connect(
         AgiSilverServer server, AgiCluster cluster, int tryCnt,
         int sleepInterval)
         throws java.sql.SQLException,
         com.syrorio.srv.cluster.AgoCacheMgrConnectException,
         com.syrorio.srv.cluster.AgoCacheMgrConfigurationException {
      // Just in case callback was connected before ...
      g_callback = null;
      // sleepInterval is in seconds and is converted to milliseconds; zero or a negative value
      // uses the 30 second default. Example: 5 gives 5000 ms.
      int interval = (sleepInterval < 1) ? g_defaultSleep : sleepInterval * 1000;
      // If tryCnt is zero or negative the loop body never runs and null is returned without any
      // attempt.
      for (int i = 1; i <= tryCnt; ++i) {
         try {
            connect(server, cluster);
            break;
         }
         catch (AgoCacheMgrConnectException x) {
            System.out.println("Failed to connect to cache manager at "
                  + i + " attempt of " + tryCnt + ", waiting for "
                  + (interval / 1000) + " sec. before trying again");

            // Give up after "last" try is failed
            if (i == tryCnt) {
               // The last failure is rethrown as is, so the caller sees the cause of the final
               // attempt only.
               throw x;
            }

            // Sleep for a while ...
            synchronized (m_waitLock) {
               try {
                  // A timed wait instead of a sleep, so shutdown() can wake this thread early
                  // through notify.
                  m_waitLock.wait(interval);
               }
               catch (InterruptedException e) {
                  // ignore
               }
            }

            // Check whether SilverServer is being shut down
            if (m_shuttingDown) {
               // Leaving here returns whatever g_callback holds, which after a failed attempt may
               // be null.
               break;
            }
         }
      }
      // Null either when the server is not in a cluster or when shutdown stopped the retries.
      return g_callback;
   }

   /**
    * Inform the local SilverServer instance of impending shutdown;
    * waiting threads should be woken up and slow to re-connect
    * cluster cache managers should give up
    */
   public static void shutdown() {
      // Set before the notify so that a woken retry loop sees the flag and stops.
      m_shuttingDown = true;

      // Wake up any waiting threads
      synchronized (m_waitLock) {
         // notify wakes one waiting thread only; shutdown relies on there being at most one
         // retrying connect.
         m_waitLock.notify();
      }
      if (null != g_callback) {
         try {
            // Let cluster's cache mgrs know that we are down
            g_callback.shutdown();
            g_callback = null;
         }
         catch (RemoteException x) {
            // On a RemoteException g_callback is left set, so a later connect() call returns the
            // old callback.
            ;
         }
      }
   }

   /**
    * Returns URL that can be used to obtain
    * references using the name service of
    * the cluster
    */
   public static String getClusterNamespaceURL() {
      // Before a successful connect, or when not in a cluster, a default URL with no host or port
      // is built on each call.
      if (g_clusterNamespaceURL != null) {
         return g_clusterNamespaceURL;
      }

      // create a default one
      return com.syrorio.orb.util.AgoOrbSingleton.getOrbSingleton()
                  .getCorbanameUrl("");
   }

   /**
    * Null until connect() has finished the naming lookup.
    */
   public static javax.naming.Context getClusterNameContext() {
      return g_clusterContext;
   }
}
