package com.syrorio.srv.http;

import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.service.srv.NtSvcShutdownCtrl;
import com.syrorio.shr.util.AgCipherSuitesSingleton;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.api.AgiThreadPool;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.dispatchermgr.AgoDispatcherMgr;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.security.UserHelper;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class httpd
implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject
{
  private static String g_version     = null; // cache the version string

  private static httpd g_server  = null; // "me"

  /* 
   * DB maintenance and validation operations generally operate on the default 
   * catalog called "Silvermaster" ...
   */
  private String  m_silvermasterCatalog = "Silvermaster";

  /**
   * Flags set whenever the server is restarting due to a property change.
   */
  private boolean m_restarting = false;

  /**
   * For purposes of diagnostics vs. optimization, sets flag upon completion of
   * the server boot sequence.
   */
  private static boolean m_bootSequenceComplete = false;

  /**
   * Maintains a kernel facilitating server shutdown (either manually or under
   * by NT service control).
   */
  private static NtSvcShutdownCtrl m_shutdownCtrl = null;

  private static boolean g_bStartMessage = false;

  /**
   * Fixes up the LDAP authority of the principals stored in the default catalog.
   */
  private void updateLdapPrincipals() throws ServerHandlerInitException
  {
    dbEnv env = getDBEnvFromProps (m_silvermasterCatalog);
    AgConnection dbConn = null;

    // A connection failure reports message 18 with the catalog name. A failure during the fixup
    // reports 172 instead.
    try
    {
      dbConn = AgConnectionFactory.create (env, false);
    }
    catch (Exception x)
    {
      throw new ServerHandlerInitException (x, HttpdRsrc.getIC(), 18, m_silvermasterCatalog,
                                            AgoException.getExceptionMessage (x));
    }

    try
    {
      UserHelper.fixLDAPAuthority (dbConn);
    }
    catch (Exception e)
    {
      throw new ServerHandlerInitException (e, HttpdRsrc.getIC(), 172, null, null);
    }
    finally
    {
      // The connection is always closed, and errors from close are ignored so they cannot replace
      // the original exception.
      if (null != dbConn)
      {
        try
        {
          dbConn.close();
        }
        catch (Exception e) {}
        dbConn = null;
      }
    }
  }

  /**
   * Fixes up the dispatcher table in the default catalog.
   */
  private void updateDispatcherTable() throws ServerHandlerInitException
  {
    dbEnv env = getDBEnvFromProps (m_silvermasterCatalog);
    AgConnection dbConn = null;

    // A connection failure reports message 18, and a failed table fixup reports 160.
    try
    {
      dbConn = AgConnectionFactory.create (env, false);
    }
    catch (Exception x)
    {
      throw new ServerHandlerInitException (x, HttpdRsrc.getIC(), 18, m_silvermasterCatalog,
                                            AgoException.getExceptionMessage (x));
    }

    try
    {
      AgoDispatcherMgr.fixupTable (dbConn);
    }
    catch (Exception e)
    {
      throw new ServerHandlerInitException (e, HttpdRsrc.getIC(), 160, null, null);
    }
    finally
    {
      if (null != dbConn)
      {
        try
        {
          dbConn.close();
        }
        catch (Exception e) {}
        dbConn = null;
      }
    }
  }

  /**
   *  Pickles an HTTP resource and returns the result as an input stream.
   */
  private InputStream getPickledStream(HTTPResource resrc) throws IOException
  {
    ByteBufferOutputStream bout = new ByteBufferOutputStream();
    DataOutputStream dout = new DataOutputStream(bout);

    resrc.pickle(dout);

    // Closing the data stream first flushes every pickled byte into bout before the input stream
    // is built from it.
    dout.close();

    ByteBufferInputStream bin = new ByteBufferInputStream(bout);
    
    bout.close();

    return bin;
  }
  
  /**
  * Returns a flag indicating whether or not the server boot sequence has
  * completed.
  * @return boolean
  */
  public static boolean bootComplete() { return m_bootSequenceComplete; }

  protected synchronized void serverStartMessage()
  {
    // The flag makes the start message print only the first time this is reached.
    if( !g_bStartMessage )
    {
      System.out.println( HttpdRsrc.getIC().buildMessage(
                              3, 
                                g_version, null ) );
      g_bStartMessage = true;
    }
  }

  /**
   * Forces the server to shutdown, mimicking when the Windows SCM stops NT services manually.
  */
  public static void forceShutdown()
  {
    // This requires g_server to be set, because it is dereferenced without a check. A service name
    // means the shutdown must go through the service control kernel, not a normal shutdown.
    if (g_server.windowsServiceName != null)
    {
      // This server is running as a windows service; to correctly shutdown, use the
      //  internal kernel
      dp ("*************** FORCED SHUTDOWN IN PROCESS *****************");
      // The flag is set before the control object is built, so the shutdown is seen as coming from
      // the service manager.
      g_server.shutdownByWindowsSCM = true;
      m_shutdownCtrl = new NtSvcShutdownCtrl (g_server);
      m_shutdownCtrl.overseeShutdown();
      dp ("*************** FORCED SHUTDOWN COMPLETE *****************");
    }
    else
    {
      dp ("ERROR: Invalid request for forced shutdown, do normal shutdown instead");
      g_server.shutdown();
    }
  }

  private HostnameTrustVerifier m_trustedClients = new HostnameTrustVerifier ("Client");

  private HostnameTrustVerifier m_trustedServers = new HostnameTrustVerifier ("Server");

  private void setTrustedClients (String list)
  {
    String hostname = getHostAddress();
    
    try
    {
      // A reverse lookup of the local address gives the name to append. If the lookup fails, the
      // configured host is used instead.
      hostname = InetAddress.getByName (hostname).getHostName();
    }
    catch (UnknownHostException ex)
    {
      hostname = getHost();
    }
    
    // A non-blank list gets the local host name appended, so "a,b" becomes "a,b,<host>". A null or
    // blank list is passed on as null.
    if ((list != null) && (list.trim().length() > 0))
      list = new StringBuffer().append (list).append (",").append (hostname).toString();
    else
      list = null;
    
    m_trustedClients.initialize (list);
  }

  private void setTrustedServers (String list)
  {
    String hostname = getHostAddress();
    
    try
    {
      hostname = InetAddress.getByName (hostname).getHostName();
    }
    catch (UnknownHostException ex)
    {
      hostname = getHost();
    }
    
    if ((list != null) && (list.trim().length() > 0))
      list = new StringBuffer().append (list).append (",").append (hostname).toString();
    else
      list = null;
    
    m_trustedServers.initialize (list);
  }
    
    
  /**
   * Indicates whether client is in trusted list.
   */
  public boolean isClientTrusted (InetAddress ip)
  {
    return m_trustedClients.isTrusted (ip);
  }
  
  /**
   * Indicates whether server is in trusted list.
   */
  public boolean isServerTrusted (InetAddress ip)
  {
    return m_trustedServers.isTrusted (ip);
  }
  
  /**
   * Thread pool for optional background threads started by servlets
   */
  private AgiThreadPool m_servletBackgroundThreadPool;

  /**
   * Returns thread pool for optional background threads started by servlets
   */
  public AgiThreadPool getServletBackgroundThreadPool()
  {
    return m_servletBackgroundThreadPool;
  }

  /**
   * Stores the combined server ciphersuites.
   */
  private int[] m_ciphersuites = null;

  /**
   * Parse the HTTP properties and return an array of all cipher suites that can be used in an
   * ssl protocol context.
   */
  private int[] getServerCS ()
  {
    // Once built, the array is returned as is, and the properties are not read again while the
    // field is non-null.
    if (m_ciphersuites != null)
      return m_ciphersuites;
      
    String[] sListRSA = getProperties().getStringArray (this, "com.syrorio.srv.https.rsa_suites", new String[0]);
    String[] sListDSA = getProperties().getStringArray (this, "com.syrorio.srv.https.dsa_suites", new String[0]);
    
    
    int len = (sListRSA.length + sListDSA.length);

    short[] suites = new short [len];
    
    // Translate each suite (hex value) to short and save to array
    for (int i = 0; i < len; i++)
    {
      // Entries are decoded as in Java source, so "0x0005" and "5" both give 5, and a malformed
      // entry throws NumberFormatException. The value is cut to 16 bits, so 0xC02F becomes -16337
      // and stays negative when widened into the int array. Indices below the RSA count read the
      // RSA list and the rest read the DSA list; with 2 RSA and 3 DSA entries, i = 3 reads
      // sListDSA[1].
      suites [i] = Integer.decode ((i < sListRSA.length) ? sListRSA[i] : sListDSA[i - sListRSA.length]).shortValue();
    }

    // special case, if all cipher suites are disabled, use the defaults
    if (0 == suites.length)
      suites = AgCipherSuitesSingleton.getDefaultCS();

    m_ciphersuites = new int [suites.length];
    for (int i=0; i< suites.length; i++)
      m_ciphersuites [i] = suites[i];
    
    return m_ciphersuites;
  }

  public static boolean globalServerIsRestarting()
  {
    // Before the server instance exists, this reports false.
    return (g_server == null) ? false : g_server.isRestarting();
  }

  boolean isRestarting()
  {
    return m_restarting;
  }

}
