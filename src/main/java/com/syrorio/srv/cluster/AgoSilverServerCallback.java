package com.syrorio.srv.cluster;

import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgiClientCacheNotification;
import com.syrorio.cachemgr.api.AgoRemoteCatalogMismatchException;
import com.syrorio.cachemgr.srv.AgiCacheMgrAdmin;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoServerPortInfo;
import com.syrorio.srv.api.AgiCluster;
import com.syrorio.srv.api.AgiCsiv2Info;
import com.syrorio.srv.api.AgiSilverServer;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;

/**
 * AgoSilverServerCallback -- implements the client cache notification
 * interface. Calls are delegated to the silver server and the cluster
 * this callback was created for.
 *
 */
public class AgoSilverServerCallback implements AgiClientCacheNotification
   {

   // hardwired silver server key
   private static final String s_key = "<SERVER_KEY>";

   /**
    * m_clusterMembers stays null until the first ping, so the first ping reports every listed
    * server as joined.
    */
   private String m_name;
   private Vector m_clusterMembers;
   private AgiSilverServer m_agServer;
   private AgiCacheMgr m_cacheMgr;
   private AgiCacheMgrAdmin m_cacheMgrAdmin;
   private AgiCluster m_agoCluster;

   static void dp (String text)
      {
      System.out.println (text);
      }

   private AgoSilverServerCallback () throws RemoteException
      {
      }

   public AgoSilverServerCallback (int port, 
                                   String cacheMgrName,
                                   String dbUUID,
                                   AgiSilverServer agServer,
                                   AgiCluster agCluster)
          throws  RemoteException,
                  AgoRemoteCatalogMismatchException,
                  MalformedURLException,
                  NotBoundException
      {
      m_name = agServer.getName();
      m_agServer = agServer;
      m_agoCluster = agCluster;

      AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();

      // export the client callback object in the local server
      AgiClientCacheNotification stub = null;
      // The callback is exported first because its stub is what gets registered with the cache
      // manager below.
      try
         {
         stub = (AgiClientCacheNotification)
                        orbS.exportObjectViaPOA (this, "Silver-Server-Callback");
         }
      catch (Exception ex)
         {
         throw new AgoApplicationException(ex,
               "Error exporting server cluster callback object");
         }

      // get the Agora cache manager exported on the CacheMgrName server
      // with the optional prefil port.
      String rmiLookup = orbS.getCorbanameUrl(cacheMgrName, port, 
                                              "SilverStream-CacheMgr");
      // Naming and COMM_FAILURE errors are rethrown as RemoteException carrying only the message.
      // The context is closed in every case, and errors from close are ignored.
      InitialContext ctx = null;
      try {
         ctx = new InitialContext();
         Object obj = ctx.lookup(rmiLookup);
         m_cacheMgr = (AgiCacheMgr) PortableRemoteObject.narrow(obj, com.syrorio.cachemgr.api.AgiCacheMgr.class);
      } catch (NamingException ex) {
         throw new RemoteException(ex.getMessage());
      } catch (COMM_FAILURE ex) {
         throw new RemoteException(ex.getMessage());
      } finally {
         if (ctx != null) {
            try { ctx.close(); } catch (NamingException e) {}
         }
      }

      // This cast assumes the cache manager object also implements AgiCacheMgrAdmin. Otherwise it
      // throws ClassCastException.
      m_cacheMgrAdmin = (AgiCacheMgrAdmin) m_cacheMgr;

      // Registration comes last, once m_cacheMgr and the stub both exist.
      m_cacheMgr.registerClient(m_name,
                                s_key,
                                dbUUID,
                                stub);
      }

   /**
    * Returns a fixed number to signal it's alive !
    */
   public int ping(java.io.Serializable param) throws RemoteException
      { 
      // The param must be a Vector of server names. Anything else throws ClassCastException.
      Vector curSrvs = (Vector) param;
      Vector srvsJoined, srvsLeft;

      // check if any new or removed servers
      // join = new - old
      // left = old - new
      srvsJoined = vectorLeftDiff(curSrvs, m_clusterMembers);
      // Both diffs use the old membership before it is replaced. For example, old [a, b] and new
      // [b, c] give joined [c] and left [a]. A null param reports every old member as stopped.
      srvsLeft   = vectorLeftDiff(m_clusterMembers, curSrvs);
      m_clusterMembers = curSrvs;

      // notify servers have joined or left the cluster
      Enumeration joined = srvsJoined.elements();
      while (joined.hasMoreElements())
         m_agoCluster.clusterServerStarted((String)joined.nextElement());

      // notify servers have been stoped from the cluster
      Enumeration left = srvsLeft.elements();
      while (left.hasMoreElements())
         m_agoCluster.clusterServerStoped((String)left.nextElement());
      return 12345;
      }

   /**
    * Silver Server method to invalidate a cache entry in this cache
    * manager.
    * @param url name oassociated to this cache entry which need to be invalidated.
    * @param param serializable parameter passed from the invalidator to the
    * client's invalidate method.
    * @exception RemoteException
    */
   public void invalidate(String url, java.io.Serializable param)
         throws RemoteException
      {
      m_agServer.invalidateResource(url, param);
      }


   /**
    * Silver Server method to invalidate a array of cache entries in (
    * one of the ) client cache managers.
    * @param names names associated to the cache entries which need to be invalidated.
    * @param param serializable parameter passed from the invalidator to the
    * client's invalidate method.
    * @exception RemoteException
    */
   public void invalidate(String[] names, java.io.Serializable param)
         throws RemoteException
      {
      m_agServer.invalidateResources(names, param);
      }


   /**
    * Forwards the invalidation of the given name to the cache manager.
    */
   public void notifyInvalidation (String name, java.io.Serializable pri)
         throws RemoteException
      {
      m_cacheMgr.notify(m_name, s_key, name, pri);
      }


   /**
    * Forwards the invalidation of the given names to the cache manager.
    */
   public void notifyInvalidation(String[] names, java.io.Serializable pri)
         throws RemoteException
      {
      m_cacheMgr.notify(m_name, s_key, names, pri);
      }


   public java.util.Map getSecurePorts(AgiCsiv2Info csiv2)
           throws RemoteException
      {
      return m_cacheMgr.getSecurePorts(csiv2);
      }


   public void setServerPortInfo(AgoServerPortInfo[] serverPortInfo)
           throws RemoteException
      {
      m_cacheMgr.setServerPortInfo(serverPortInfo);
      }


   /**
    * Shutdown this callback, the agora cacheManager was notifyied to
    * take out the exported server server !
    */
   public void shutdown()   throws RemoteException
      {
      // The client is unregistered before the object is unexported. Because the references are
      // then cleared, later calls on this object throw NullPointerException.
      m_cacheMgr.unregisterClient(m_name, s_key);
      ((AgiOrbPlatform)m_agServer.getServerOrbPlatform ())
            .getOrbPortableRemoteObject ().unexportObject (this);
      m_cacheMgrAdmin = null;
      m_cacheMgr = null;
      m_agServer = null;
      }


   /**
    * Shutdown the silver server associated with this callback object.
    */
   public void shutdownClient() throws RemoteException
      {
      m_agServer.shutdown();
      }


   public AgiCacheMgrAdmin getCacheMgrAdmin ()
      {
      return m_cacheMgrAdmin;
      }

   // utility methods for comparing two vectors
   private Vector vectorLeftDiff(Vector first, Vector second)
      {
      // A null first vector gives an empty result. A null second vector returns the first vector
      // itself. Membership is tested with equals().
      if (first == null)
         return new Vector();
      else if (second == null)
         return first;
      Vector rez = new Vector();
      int t = 0;
      for (int i = 0; i < first.size(); i++)
         if (!second.contains(first.elementAt(i)))
            rez.addElement(first.elementAt(i));
      return rez;
      }

   private void vectorPrint(String head, Vector body)
      {
      System.out.println(head);
      if (body == null)
         System.out.println("\t<empty>");
      else
         {
         System.out.print("\t");
         for (int i = 0; i < body.size(); i++)
              System.out.print(((String)body.elementAt(i)) + " ");
         System.out.print("\n");
         }
      }
}
