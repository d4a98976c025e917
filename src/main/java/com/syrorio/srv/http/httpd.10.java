package com.syrorio.srv.http;

import com.syrorio.jbroker.api.PortableServer.POA;
import com.syrorio.jbroker.api.security.CSIv2.Authenticator;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jms.core.MessageBroker;
import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.orb.util.AgoOrbPlatformMgr;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.ejb.AgiRemoteUserTransaction;
import com.syrorio.rt.jndi.AgInitCtxFactoryBuilder;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.UtilStrings;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiCsiv2SecurityPolicyMgr;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.resources.AgDirectoryListResource;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.security.AgoCsiv2Authenticator;
import com.syrorio.srv.security.AgoCsiv2SecurityPolicyMgr;
import com.syrorio.srv.security.AgoLoginContextStack;
import com.syrorio.srv.trans.AgTransactionManager;
import com.syrorio.srv.trans.AgoRemoteUserTransaction;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.NamingManager;
import javax.rmi.CORBA.Tie;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.Servant;

public class httpd implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject {
  
  private static httpd g_server = null;
  private static AgiORBPlatformMgr g_orbmgr;

  private boolean m_listen_RMI_IIOP = true;
  
  private DaemonProperties m_props = null;
  
  private int m_agent_debug = 0;

  private static boolean g_shutdownJMQ = false;
  private static Process g_jmq_process = null;
  private static StreamConsumer g_startInputStrCsr = null;
  private static StreamConsumer g_startErrStrCsr = null;

  private AgUserManager m_userManager = null;
  private AgiLoginContextStack m_currentLoginContextStack = null;
  private Authenticator m_authenticator = null;
  private AgiCsiv2SecurityPolicyMgr m_securityPolicyMgr = null;


  /**
   * Milliseconds to sleep after spawning the message server.
   */
  private int m_jms_serv_start_wait = 6000;
  private int m_jms_debug = 0;


  private String m_orbPlatformMetaFile;
  private String m_orbKey;
  private String m_nameSpaceMetaFile;
  /**
   * -1 means no name service port is handed to the ORB.
   */
  private int m_srvNameServicePort = 54890;
  /**
   * -1 means no reserved secure IIOP port; getReservedSecurePort then returns 0.
   */
  private int m_srvIiopSslPortMin = -1;
  
  private AgiOrbPlatform m_orbPlatform;
  private AgVerbosePrintWriter m_vout;
  private AgoRMIServer m_remoteServer;
  private AgoRemoteUserTransaction m_remoteTrans;
  private AgDirectoryListResource m_directoryListResource;
  private POA m_rootPOA;
  private org.omg.PortableServer.POA m_serverPOA;
  private org.omg.PortableServer.POA m_transPOA;
  protected org.omg.PortableServer.POA  m_sessPOA;

  private boolean m_rmi_IIOP_SSL;
  private int m_reservedSecurePort = 0;



  private void initializeOrbPlatform() 
  {
    AgiOrbInit orbInit = null;

    if (null != m_vout)
      m_vout.println(1,"++ initializing for EJB");
	
    // Every failure in this method is logged to the console and the error log, then returns
    // without throwing. Only an ORB that refuses to initialize is fatal.
    if (m_orbPlatformMetaFile == null) 
    {
      System.out.println("initializeOrbPlatform: " 
			 + HttpdRsrc.getIC().getString(181) 
			 + HttpdRsrc.getIC().buildMessage(182, "com.syrorio.orb.orbplatforms", null));
      errlog("initializeOrbPlatform: " 
	     + HttpdRsrc.getIC().getString(181) 
	     + HttpdRsrc.getIC().buildMessage(182, "com.syrorio.orb.orbplatforms", null));
      return;
    }

    try 
    {
      g_orbmgr = AgoOrbPlatformMgr.initialize(m_orbPlatformMetaFile);
    } 
    catch (Exception e) 
    {
      System.out.println("initializeOrbPlatform: " 
			 + HttpdRsrc.getIC().getString(181) 
			 + HttpdRsrc.getIC().buildMessage(183, m_orbKey, e.getMessage()));
      errlog("initializeOrbPlatform: " 
	     + HttpdRsrc.getIC().getString(181) 
	     + HttpdRsrc.getIC().buildMessage(183, m_orbKey, e.getMessage()));
      return;
    }

    if (false == g_orbmgr.isSupportedPlatform(m_orbKey)) 
    {
      System.out.println("initializeOrbPlatform: " + HttpdRsrc.getIC().getString(181) + HttpdRsrc.getIC().buildMessage(184, m_orbKey, null));
      errlog("initializeOrbPlatform: " + HttpdRsrc.getIC().getString(181) + HttpdRsrc.getIC().buildMessage(184, m_orbKey, null));
      return;
    }
    try 
    {
      
      m_orbPlatform = g_orbmgr.getPlatform(m_orbKey);
      if (null == m_orbPlatform) 
      {
	System.out.println("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(185, m_orbKey, null));
	errlog("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(185, m_orbKey, null));
	return;
      }

      if (null == (orbInit = m_orbPlatform.getOrbInit())) 
      {
	System.out.println("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(186, m_orbKey, null));
	errlog("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(186, m_orbKey, null));
	return;
      }
      
      java.util.Properties orbProps = m_orbPlatform.getProps();
      
      System.out.println(HttpdRsrc.getIC().buildMessage(149, HttpdRsrc.getString(2), String.valueOf(m_srvNameServicePort)));
      // -1 keeps the name service port out of the ORB properties, although the message above still
      // prints it.
      if (-1 != m_srvNameServicePort) 
      {
	orbProps.setProperty("com.syrorio.srv.nameServicePort", 
			     String.valueOf(m_srvNameServicePort));
      }
      if (m_agent_debug > 0) 
      {
	orbProps.setProperty("com.syrorio.srv.orbDebug", String.valueOf(m_agent_debug));
      }
      
      orbProps.setProperty("com.syrorio.srv.hostName", getHost());
      
      AgTransactionManager.setSystemProps(this, m_props);
      
      AgSSLHelper agSSLhelper = new AgSSLHelper(getCertHostname(), true, false);
	
      // With a certificate, the ORB is initialized for SSL with the server cipher suites. SSL 3
      // and TLS 1 stay allowed unless their properties turn them off. On failure the helper is
      // cleaned up before fatal is called.
      if (agSSLhelper.haveCert()) 
      {
	if (false == orbInit.initialize(orbProps, 
					getServerCS(),
					getProperties().getBoolean(this, "com.syrorio.srv.https.allow_ssl3", true),
					getProperties().getBoolean(this, "com.syrorio.srv.https.allow_tls1", true),
					agSSLhelper.getPrivateKey(),
					agSSLhelper.getCertificates(),
					agSSLhelper.getCACertificates())) 
	{
	  agSSLhelper.cleanUp();
	  fatal(HttpdRsrc.getIC().buildMessage(152, m_orbKey, "")); 
	}
      } 
      else 
      {
	if (false == orbInit.initialize(orbProps)) 
	{
	  fatal(HttpdRsrc.getIC().buildMessage(152, m_orbKey, "")); 
	}
      }

    } 
    catch (OrbNotSupportedException x) 
    {
      // An unsupported ORB is only logged; startup goes on.
      errlog("initializeOrbPlatform exception " +
	     AgoException.getExceptionMessage(x) );
      System.out.println("initializeEJB exception " +
			 AgoException.getExceptionMessage(x) );
    }
  }

  private void initializeNameSpace() throws ServerHandlerInitException
  {
    AgMetaData meta = null;
    try 
    {
      String propsName;
      // The com.syrorio.srv.namespace property overrides m_nameSpaceMetaFile. With neither set, no
      // metadata is read and the env gets no AgMetaData entry.
      propsName = m_props.getString(this, "com.syrorio.srv.namespace", m_nameSpaceMetaFile);
      if (propsName != null) 
      {
	File metaNSFile = new File(propsName);
	FileInputStream in = new FileInputStream(metaNSFile);
	meta = MetaDataParser.fromStream(in);
	if (meta != null) {
	  // Only the Server child named "Http Server" is passed on to the naming context.
	  meta = meta.findChild("Server", "Name", "Http Server");
	}
	in.close();
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      // Any failure reading or parsing the file, including a missing file, stops startup through
      // ServerHandlerInitException.
      throw new ServerHandlerInitException("Error getting name server configuration information: " + e);
    }

    Hashtable env = new Hashtable();

    // This reads g_server rather than this, so g_server must already be set before this method
    // runs.
    env.put("NameServicePort", new Integer(g_server.getNameServicePort()));
    env.put("SilverStream Server", g_server);
    if (meta != null) env.put("SilverStream Context AgMetaData", meta);
    try 
    {
      // NamingManager accepts an initial context factory builder only once per JVM and throws on a
      // second set. The first builder and its env therefore stay in force for any later call.
      if (!NamingManager.hasInitialContextFactoryBuilder()) 
      {
	NamingManager.setInitialContextFactoryBuilder(new AgInitCtxFactoryBuilder(env));
      }
    } 
    catch (NamingException ex) 
    {
      throw new AgoApplicationException(ex, UtilStrings.getIC(), 65);
    }
  }
  
  private void initializeDirectoryListSecurity()
  {
    String resURL = "SilverStream/DirectoryListSecurity";
    try {
      HTTPResource webmasterRoot = (HTTPResource)((AgWebbaseMgr.getWebbaseMgr( )).getWebmaster( )).getRootResource( );
      m_directoryListResource  = (AgDirectoryListResource)HTTPResource.lookupResource (webmasterRoot, resURL);
      if (m_directoryListResource == null) {
        // This throw is caught just below and wrapped again, so a missing resource and a failed
        // lookup both surface as message 159.
        throw new AgoApplicationException(null, HttpdRsrc.getIC(), 159, resURL, null);
      }
    }
    catch (Exception ex)
    {
      throw new AgoApplicationException(ex, HttpdRsrc.getIC(), 159, resURL, null);
    }
  }
  
  protected void initializeRemoteObjects() throws ServerHandlerInitException
  {
    Context ctx = null;
    try 
    {
      // Initialize CSIv2 Support
      AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
      // Login context stack
      m_currentLoginContextStack = new AgoLoginContextStack(this);
      // Associate with main thread
      AmbryThread.setLoginContextStack(m_currentLoginContextStack);

      // Authenticator
      SecurityCurrent securityCurrent = orbS.getSecurityCurrent();
	
      m_authenticator = 
	      new AgoCsiv2Authenticator(m_userManager, securityCurrent);

      // Security policies manager
      AgoCsiv2SecurityPolicyMgr policyMgr = 
	      new AgoCsiv2SecurityPolicyMgr(this, securityCurrent);
      // Set realm mapping for client
      policyMgr.setLocalToCsiv2RealmMap(createClientToCsiv2RealmMap());
      policyMgr.setCsiv2ToLocalRealmMap(createCsiv2ToServerRealmMap());
      // The policy manager is published to the field only after both realm maps are set on it.
      m_securityPolicyMgr = policyMgr;
      
      ctx = new InitialContext();
      
      m_rootPOA = (POA)orbS.getOrb()
	      .resolve_initial_references( "RootPOA" );

      Policy secPolicy = (Policy)null;
      Policy[] poaPolicy = null;
      Policy[] otsPolicy = null;

      // The secure policy is added only when IIOP over SSL is on and a certificate exists.
      // Otherwise poaPolicy stays null and the plain policies below apply.
      if( m_rmi_IIOP_SSL )
      {
         //
         // First, if we have CSIv2 SSL certificate configuration,
         // setup SSL policy based on 1) active security ciphersuites;
         // and 2) client is not required to authenticate itself.
         // Otherwise, standard IIOP will happen.
         //
	AgSSLHelper agSSLhelper = new AgSSLHelper(getCertHostname(), true, false);
	if (agSSLhelper.haveCert()) 
	{
           secPolicy = 
	     (org.omg.CORBA.Policy) getSecurityPolicyForServerObject(
		getServerCS(), false );
           poaPolicy = new Policy[] 
	   { 
             m_rootPOA.create_id_assignment_policy( IdAssignmentPolicyValue.SYSTEM_ID ),
             m_rootPOA.create_lifespan_policy( LifespanPolicyValue.TRANSIENT ),
             secPolicy
           };

           // The transaction POA gets the same policies plus the OTS policy. The server and
           // session POAs use poaPolicy, without OTS.
           otsPolicy = new Policy[]
           {
             m_rootPOA.create_id_assignment_policy( IdAssignmentPolicyValue.SYSTEM_ID ),
             m_rootPOA.create_lifespan_policy( LifespanPolicyValue.TRANSIENT ),
             secPolicy,
	     AgoOrbSingleton.getOrbSingleton().getOTSPolicy()
           };
        }
      }

      //
      // Settings for non-SSL
      //
      if (poaPolicy == null)
      {
        poaPolicy = new Policy[] 
	{ 
	  m_rootPOA.create_id_assignment_policy( 
		IdAssignmentPolicyValue.SYSTEM_ID ),
	  m_rootPOA.create_lifespan_policy( 
		LifespanPolicyValue.TRANSIENT )
	};

        otsPolicy = new Policy[]
        {
	 m_rootPOA.create_id_assignment_policy( 
		IdAssignmentPolicyValue.SYSTEM_ID),
	 m_rootPOA.create_lifespan_policy( 
		LifespanPolicyValue.TRANSIENT ),
	                AgoOrbSingleton.getOrbSingleton().getOTSPolicy()
        };

      }

      if (m_listen_RMI_IIOP)
      {
	String serverName = orbS.getCorbanameUrl("SilverStream-Server");
	
	// create server object implementation
	// create server POA
	m_remoteServer = new AgoRMIServer( this, serverName );
	m_serverPOA = m_rootPOA.create_POA( "sssw/SilverStream-Server", 
		m_rootPOA.the_POAManager(), poaPolicy );
        m_serverPOA.the_POAManager().activate();
	
	//
	// initialize stub
	Tie tie = (Tie)
	  Class.forName("com.syrorio.srv.http.AgoRMIServerPOATie").newInstance();
	tie.setTarget( m_remoteServer );
	Servant serverServant = (Servant)tie;
	//
	// activate tied object
	AgiRemoteServer serverRef = (AgiRemoteServer)m_serverPOA.create_reference(
						 serverServant._all_interfaces(null, null)[0] );
	// The reference is made from the servant's first interface id, and the object id is taken from
	// that reference, so the activated servant answers exactly the reference bound below.
	m_serverPOA.activate_object_with_id( m_serverPOA.reference_to_id((org.omg.CORBA.Object)serverRef ), serverServant );
	//
	//
	// register server object for RMI access
	ctx.rebind( serverName, serverRef );
	
	// print message for access point
	if (getAgentDebug() > 0) 
	{
	  // Printed only when agent debug is above zero.
	  System.out.println( "Server object exported for RMI access via: " + serverName  );
	}
      }

      m_remoteTrans = new AgoRemoteUserTransaction(this);
      m_transPOA = m_rootPOA.create_POA( "sssw/SilverStream-Transaction", 
                m_rootPOA.the_POAManager(), otsPolicy );
      m_transPOA.the_POAManager().activate();

      //
      // Initialize stub for Transaction object
      Tie tie = (Tie)
          Class.forName("com.syrorio.srv.trans.AgoRemoteUserTransactionPOATie").newInstance();
      tie.setTarget( m_remoteTrans );
      Servant transServant = (Servant)tie;
      //
      // activate tied object
      AgiRemoteUserTransaction transRef = (AgiRemoteUserTransaction)
          m_transPOA.create_reference(
              transServant._all_interfaces(null, null)[0] );
      
      m_transPOA.activate_object_with_id( m_transPOA.reference_to_id((org.omg.CORBA.Object)transRef ), transServant );

      // register usertransaction object for RMI access
      String transName = orbS.getCorbanameUrl("SilverStream-UserTransaction");
      // rebind replaces any existing binding under the same name instead of failing on it.
      ctx.rebind( transName, transRef );

      // print message for access point
      if (getAgentDebug() > 0) 
      {
	System.out.println( "User Transaction object exported for RMI access via: " + transName );
      }

      ////////////////////////////////
      // Next create the POAs that will be used for creation of the session beans POAs
      ////////////////////////////////
      //
      // POA for session beans
      m_sessPOA = m_rootPOA.create_POA( "sssw/SilverStream-Session", 
		m_rootPOA.the_POAManager(), poaPolicy );
      //
      m_sessPOA.the_POAManager().activate();
    } 
    catch ( Exception x) 
    {
      x.printStackTrace();
      errlog("initializeRemoteObjects exception " +
	     AgoException.getExceptionMessage(x) );
      // A null m_remoteServer while listening means the failure came before the server object
      // existed. Any other failure is reported as a user transaction error.
      if( m_listen_RMI_IIOP && null == m_remoteServer )
      {
	System.out.println( "Exception initializing server for RMI access: " + 
		AgoException.getExceptionMessage(x)  );
      }
      else
      {
          System.out.println( "Error creating user transaction object: " + x );
      }
      throw new ServerHandlerInitException(this.getClass().getName() + ": " + x.getMessage());
    }
    finally 
    {
      // The context is closed on both success and failure; errors from close are ignored.
      if (ctx != null) {try { ctx.close();} catch (NamingException e) {} }
    }
  }

  private void startJbrokerMQServer ()
  {
    int pingResult = pingJbrokerMQServer();
    
    switch (pingResult)
    {
    case 0:// MQ running do nothing
      break;
    case 1:// MQ is not running - start it
	spawnJbrokerMQServer();
	break;
    case 2:// MQ is perhaps in the middle of starting or it is some where else
      // so check for the port to become free and in case we time out print 
      // an error message and continue
      {
	// 120 tries with a 250 ms sleep each gives about 30 seconds of polling before giving up.
	int retryCount = 120; // 30 seconds
	
	while(retryCount-- > 0)
	{
	  try
	  {
	    Thread.sleep(250);
	  }
	  catch(InterruptedException ex){}
	  
	  pingResult = pingJbrokerMQServer();
	  
	  if (pingResult == 1)
	  {
	    spawnJbrokerMQServer();
	    break;
	  }
	  else if (pingResult == 0)
	  {
	    break;
	  }
	}
	// A result still at 2 after the loop means the port stayed busy for the whole wait. Only a
	// message is printed, and startup goes on without JMQ.
	if (pingResult == 2)
	{
	  System.out.println(HttpdRsrc.getString(173)); // JMQ not started
	}
	break;
      }
    }
  }

  private int getJbrokerMQPort()
  {
    String fileName = AGC.getJbrokerMQLibPath() + File.separator + "msgsvc.properties";
    FileInputStream is = null;
    java.util.Properties props = null;
    int port = -1;
    
    try 
    {
      is = new FileInputStream(fileName);
      if (is != null)
      {
	props = new java.util.Properties();
	props.load(is);
	String portStr = props.getProperty("msgsvc.port");
	
	if (portStr != null)
	{
	  port = Integer.parseInt(portStr);
	  // A zero or negative port is treated like a missing one. -1 is the single "unknown" value
	  // that callers test for.
	  if (port <= 0) port = -1;
	}
      }
    }
    catch (IOException IOE){return -1;}
    catch(NumberFormatException ex){return -1;}
    finally
    {
      if (is != null) {try { is.close();} catch (IOException e) {} }
    }

    return port;
  }
  /*
   * The return values of this method are:
   *  0: MQ is running
   *  1: MQ is not running
   *  2: MQ is perhaps in the process of starting up, or it's some other 
   *        process which is using this port.
   */
  private int pingJbrokerMQServer()
  {
    // An unreadable port gives 0, the same as "running", so the caller neither spawns nor waits. A
    // JMSException from getName also ends in 0.
    int port =  getJbrokerMQPort();
    
    if (port == -1)
    {
      System.out.println(HttpdRsrc.getString(174)); // could not estimate port
    }
    else
    {
      try
      {
	AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
	ORB orb = orbS.getOrb();
	
	String url = "corbaloc:iiop:" + getHost() + 
	                                   ":" + port + "/" + "$MessageBroker";
	MessageBroker broker = (MessageBroker)orb.string_to_object(url);
	String name = broker.getName();
	
	if (m_jms_debug > 0)
	{
	  System.out.println(
	   HttpdRsrc.getIC().buildMessage(175, name, ("" + port)) + new Date());
	}
      }
      catch(JMSException jex)
      {
	jex.printStackTrace();
      }
      catch(SystemException sex) 
      {
	// The broker did not answer. Binding the port separates "nothing listening" (the bind
	// succeeds, return 1) from "something else holds the port" (the bind fails, return 2).
	try
	{
	  ServerSocket ss = new ServerSocket(port);
	  ss.close();
	  return 1;
	}
	catch (IOException ex)
	{
	  if (m_jms_debug > 1)
	  {
	    System.err.println("ping failed but port " 
		+ port + " is in use, waiting ...");
	  }
	  return 2;
	}
      }
    }
    return 0;
  }

  private int getReservedSecurePort() throws Exception
  {
    if (m_srvIiopSslPortMin == -1)
    {
	return 0;
    }
    
    // Only one reserved port exists. With a minimum of 5000, the first call returns 5000; the
    // second computes 5001, raises the counter to 2 and throws. A minimum of -1 disables
    // reservation, and every call then returns 0.
    int port = m_srvIiopSslPortMin + m_reservedSecurePort;
    m_reservedSecurePort++;
    if (m_reservedSecurePort > 1)
    {
	// none -- this can happen
	throw new AgoApplicationException("No reserved secure ports left!");
    }
    return port;
  }

  ///////////////// MQ server spawning
  private void spawnJbrokerMQServer()
  {
    String startDir = getJMQStartCmd();

    if (m_jms_debug > 1)
    {
      System.out.println(" Executing startdir " + startDir);
    }
	
    // there is a possible deadlock situation running a sub process
    // output = mqcontrol start > Out.txt 2>Err.txt 
    // So, let's read the stream
    try
    {
      g_jmq_process = Runtime.getRuntime().exec(startDir);
      // The flag is set only after exec has succeeded, so it marks a process this server started
      // itself.
      g_shutdownJMQ = true;
      // The wait is in milliseconds; the default of 6000 is six seconds.
      Thread.sleep(m_jms_serv_start_wait); // wait while MQ is coming up
      
      // Closing the child's stdin gives it end of input. The two StreamConsumers then drain stdout
      // and stderr so the child cannot block on a full pipe.
      g_jmq_process.getOutputStream().close();

      g_startInputStrCsr = new StreamConsumer(g_jmq_process.getInputStream(),
						    true);
      g_startErrStrCsr = new StreamConsumer(g_jmq_process.getErrorStream(), 
						false);
    }
    catch (IOException ex)
    {
      // Some IOExceptions carry no message, so toString is used to keep the report from being
      // blank.
      String msg = ex.getMessage();
      
      // the exception message may be empty
      if (msg == null || msg.length() == 0)
	msg = ex.toString();
      
      System.out.println(
	HttpdRsrc.getIC().buildMessage(177, msg, null));
    }
    catch (InterruptedException ie) {}
  }

  ///////////////// End of MQ server spawning
}
