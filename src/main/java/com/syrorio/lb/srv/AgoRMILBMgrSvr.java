/*
 * Runs the load balancer manager as a standalone process. main creates the single server instance,
 * whose thread keeps the process alive, then reads the options and the configuration named by -p
 * and resolves the host name. initializeOrbAndNameSpace then sets up the ORB platform and the JNDI
 * factory builder, and initialize starts the timer, exports the dispatcher callback, registers
 * with each configured dispatcher and binds the manager in the naming service. Static fields carry
 * the port, host, configuration and boot flag among main, the instance methods and the static
 * shutdown helpers. shutdown marks the instance finishing and hands off to a separate thread;
 * cleanup stops the timer, unbinds the name, notifies any shutdown control and exits.
 */
package com.syrorio.lb.srv;

import com.syrorio.lb.api.AgiLBMgr;
import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.orb.util.AgoOrbPlatformMgr;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.jndi.AgInitCtxFactoryBuilder;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.UtilStrings;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.service.srv.NtSvcShutdownCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.NamingManager;

import org.omg.CORBA.COMM_FAILURE;

public class AgoRMILBMgrSvr implements AgiServiceSubject, Runnable
{
	/**
	 * dbg prints only when its level is at least this value; with the default 1 and dbgl at 0 the
	 * routine traces stay silent, while the level-100 forced-shutdown messages print.
	 */
	public static int	g_debugPrint = 1;
	/**
	 * Taken from the "Registry" entry of the configuration; falls back to 54891 when the file
	 * cannot be loaded or lacks that entry.
	 */
	public static int	g_registryPort;
	public static int	dbgl = 0;

	/**
	 * Makes sure AGC.initFromApplication runs only once, before the options are scanned.
	 */
	private static boolean	initializedAGC = false;

	private AgoLBMgr m_LB = null;
	private AgoDPCallback m_DP = null;
	/**
	 * Configuration path from -p, kept so rebindRMIManager can hand it to AgoLBMgr.
	 */
	private static String m_cmdprop = null;
	/**
	 * Read by run's wait loop and set by shutdown; both access it under the instance monitor.
	 */
	private boolean finishing = false;

	/**
	 * Host from the com.syrorio.srv.hostName property, otherwise the local host name; null if the
	 * lookup throws.
	 */
	private static String m_host = null;
	private static String m_version = null;
	private static AgMetaData m_lbMeta = null;

	private	Thread m_svrThread = null;
	private AgTimerManager m_timerMgr = null;

	/**
	 * Set once by main and passed to AgoLBMgr and NtSvcShutdownCtrl by the other methods.
	 */
	private static AgoRMILBMgrSvr m_server = null;
	private static boolean m_bootSequenceComplete = false;
	/**
	 * Created only by forceShutdown; cleanup notifies it when present.
	 */
	private static NtSvcShutdownCtrl m_shutdownCtrl = null;

	/**
	 * Assigned only after the server namespace file has been read, so main treats null as a failed
	 * ORB setup and exits.
	 */
	private static String g_orbPlatformMetaFile;
	private static String g_orbKey;
	private static AgiOrbPlatform g_orbPlatform;
	/**
	 * Value of -ntservice, which is accepted only on Windows.
	 */
	private static String g_windowsServiceName = null;

	/**
	 * The thread is started here and runs run, which blocks until finishing is set, so the JVM
	 * stays up after main returns.
	 */
	private AgoRMILBMgrSvr()
	{
		m_svrThread = new Thread(this,"LoadBalancer-Mgr");
		m_svrThread.start();
	}

	static void dbg(int level, String s)
	{
		if (level >= g_debugPrint) System.out.println(s);
	}

	/**
	 *	Starts the load balancer
	 */
	public static void main(String[] args)
	{
		if (null == Thread.currentThread().getContextClassLoader())
		{
			// fall back to the system class loader when no context class loader is set
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		}

		// The server and its thread exist before option parsing, so bad options end the process
		// through System.exit rather than by returning.
		m_server = new AgoRMILBMgrSvr();
		String cmdprop = null;
		AgMetaData lbMeta = null;
		// AGC sees the full argument list first, so the loop below can skip the arguments that AGC
		// claims.
		if (!initializedAGC) {
			AGC.initFromApplication(null, null, args);
			initializedAGC = true;
		}

		// Each option consumes the next argument via ++i, e.g. "-p lb.dbl -k key" sets cmdprop and
		// g_orbKey; -ntservice off Windows falls through to the unknown-option exit.
		for (int i = 0;i < args.length;i++)
		{
			if (!AGC.isAnAgcArg(args[i]))
			{
				if (args[i].equals("-p"))
				{
					cmdprop = args[++i];
				}
				else if (args[i].equals("-k"))
				{
					g_orbKey = args[++i];
				}
				else  if (		args[i].equals("-ntservice")
							&&	AGC.isOS_AnyWindows)
				{
					g_windowsServiceName = args[++i];
				}
				else
				{
					System.out.println("unknown option: [" + args[i] + "]");
					System.exit(1);
				}
			}
		}

		// -p is required; without it the process prints resource message 4 and exits.
		if (null == cmdprop)
		{
			System.out.println(LoadBalancerRsrc.getIC().getString(4));
			System.exit(1);
		}

		// Any failure to parse leaves lbMeta null and the port at 54891; the message index depends
		// on the kind of failure.
		try
		{
			System.out.println ("LoadBalancer Server loading properties from: " + cmdprop);

			// try to parse the load balancer configuration  file
			lbMeta = MetaDataParser.fromFile(cmdprop);
		}
		catch (IOException x)
		{
			String msg = LoadBalancerRsrc.getIC()
				.buildMessage(16, cmdprop, Integer.toString(54891));
			System.out.println(msg);
			g_registryPort = 54891;
		}
		catch (MalformedMetaDataException x)
		{
			String msg = LoadBalancerRsrc.getIC()
				.buildMessage(17, cmdprop, Integer.toString(54891));
			System.out.println(msg);
			g_registryPort = 54891;
		}
		catch (Exception x)
		{
			String msg = LoadBalancerRsrc.getIC()
				.buildMessage(5, Integer.toString(54891), null);
			System.out.println(msg);
			g_registryPort = 54891;
		}

		try
		{
			m_host = System.getProperty("com.syrorio.srv.hostName");
			if (null == m_host)
				m_host = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			m_host = null;
		}

		m_lbMeta = lbMeta;

		m_version = LoadBalancerRsrc.getIC()
			.buildMessage(1, LoadBalancerRsrc.getString(2), LoadBalancerRsrc.getString(0));

		// A loaded configuration can override the port; a missing "Registry" entry still yields
		// 54891.
		if (null != lbMeta)
		{
			g_registryPort = lbMeta.getIntValue("Registry", 54891);
		}

		m_cmdprop = cmdprop;
				
		// The ORB must be initialized before initialize, because exporting objects and binding
		// names go through the ORB singleton.
		m_server.initializeOrbAndNameSpace();
		
		// Only the first step of the ORB setup is checked here; later failures in that method
		// return without stopping the boot.
		if(g_orbPlatformMetaFile==null)
		{
		         System.exit(1);		
		}

		m_server.initialize();
	}

	/**
	 * The boot flag is set last, so bootComplete turns true only after the dispatcher registration
	 * and binding have returned.
	 */
	public void initialize()
	{
		initializeTimerManager();

		initializeRMIManager();

		m_bootSequenceComplete = true;
	}

	/**
	 * Get timer manager.
	 * @return AgTimerManager
	 * @see com.syrorio.rt.util.AgTimerManager
	 */
	AgTimerManager getTimerMgr()
	{
		return m_timerMgr;
	}

	/**
	 * Initialize timer manager.
	 */
	private void initializeTimerManager()
	{
		// Marked daemon so the timer thread alone does not keep the JVM running.
		m_timerMgr = new AgTimerManager("Load Manager");
		m_timerMgr.setDaemon(true);
		m_timerMgr.start();
	}

	/**
	 * Each failure prints a resource message and returns early, skipping every later step of the
	 * ORB and naming setup.
	 */
	private void initializeOrbAndNameSpace()
	{
		AgiOrbInit orbInit = null;
		Hashtable env = null;
		Properties orbProps = null;
		AgMetaData meta = null;
		AgiORBPlatformMgr orbmgr;

		// try to load the name service configuration from the server namespace file.
		try {
			// look for the LoadBalancer server context metadata.
			File metaNSFile = new File(AGC.getResourcesPath("ServerNameSpace.dbl"));
			InputStream in  = new FileInputStream( metaNSFile );
			meta = MetaDataParser.fromStream( in );
			if ( meta != null ) {
				// Keeps only the "Server" child whose Name is "Load Balancer"; if none matches,
				// meta is null and is not put into the naming environment.
				meta = meta.findChild("Server", "Name", "Load Balancer");
			}
			in.close();
			g_orbPlatformMetaFile = AGC.getResourcesPath("orbs.dbl");
		}
		catch (Exception e) {
			System.out.println (LoadBalancerRsrc.getIC().buildMessage(11,
				e.toString(), null));
			return;
		}

		// get an orb platform instance
        
	        try {
		// The inner try reports platform-manager failures; the outer catch handles
		// OrbNotSupportedException raised by any later step.
		try
		{
			orbmgr = AgoOrbPlatformMgr.initialize(g_orbPlatformMetaFile);
		} 
		catch (Exception e)
		{
			System.out.println(LoadBalancerRsrc.getIC().buildMessage(15, e.getMessage(), null));
			return;
		}
						
		if ( false == orbmgr.isSupportedPlatform ( g_orbKey) )
		{
			System.out.println(LoadBalancerRsrc.getIC().buildMessage(12, g_orbKey, null));
			return;				
		}
	    
		g_orbPlatform = orbmgr.getPlatform( g_orbKey );
		if(null == g_orbPlatform)
		{
			System.out.println(LoadBalancerRsrc.getIC().buildMessage(13, g_orbKey, null));
			return;
		}
		
		if ( null == ( orbInit = g_orbPlatform.getOrbInit() ) )
		{
			System.out.println (LoadBalancerRsrc.getIC().buildMessage(14, g_orbKey, null));
			return;
		}
		orbProps = g_orbPlatform.getProps();

		// The registry port and host are passed to the ORB as properties before it is initialized.
		orbProps.setProperty("com.syrorio.srv.nameServicePort", String.valueOf(g_registryPort));
	    orbProps.setProperty("com.syrorio.srv.hostName", m_host);
	    orbProps.setProperty( "com.syrorio.srv.checkNameService", "true");

		orbInit.initialize( orbProps );

		env = new Hashtable();
		env.put("NameServicePort", new Integer(g_registryPort));
		if ( meta != null ) {
			env.put("SilverStream Context AgMetaData", meta);
		}
		// NamingManager accepts an initial context factory builder only once per JVM, so this must
		// run a single time before any InitialContext is created.
		try {
		   // Initialize the InitialContextFactoryBuilder
		   NamingManager.setInitialContextFactoryBuilder(new AgInitCtxFactoryBuilder(env));
		}
		catch (NamingException ex) {
		    throw new AgoApplicationException(ex, UtilStrings.getIC(), 65);
		}
		
		}
		catch (OrbNotSupportedException x)
		{
			System.out.println(LoadBalancerRsrc.getIC().buildMessage(12, x.toString(), null));
			return;
		}
	}

	/**
	 *	Initialize the RMI Manager
	 */
	private void initializeRMIManager()
	{
		// Records the dispatcher names already registered so that a repeated Name in the
		// configuration is registered only once.
		Hashtable dispatchers = null;
		AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();

		try
		{
			// create and export the dispatcher callback service
			m_DP = new AgoDPCallback("SilverStream-Dispatcher", this);
			// The callback must be exported before registration, since dispatchers contact the
			// manager through it; failure here is fatal.
			orbS.exportObjectViaPOA(m_DP, "SilverStream-Dispatcher");
		}
		catch (Exception e)
		{
			System.out.println(LoadBalancerRsrc.getIC().buildMessage(6, e.toString(), null));
			e.printStackTrace();		
			System.exit(1);
		}

		if (null != m_lbMeta)
		{
			// Every child of the configuration that has a Name is treated as a dispatcher; e.g.
			// two children named "DP1" give one registration.
			AgMetaData dpMeta = m_lbMeta.getFirstChild();
			while (null != dpMeta)
			{
				String name = dpMeta.getStringValue("Name", null);
				if (   null != name
					   && (null == dispatchers || null == dispatchers.get(name)))
				{
					dbg(dbgl,"=> registering with dispatcher "+name);
					try
					{
						// register with dispatcher so they contact us with registers
						m_DP.AgoDPRegister(name);
				        if (null == dispatchers)
				        {
				            dispatchers = new Hashtable();
				        }
				        dispatchers.put(name,  new Integer(1));
					}
					catch (NullPointerException npe)
					{
						System.out.println(LoadBalancerRsrc.getIC().buildMessage(18, name, null));
					}
					catch(Exception e)
					{
						System.out.println(LoadBalancerRsrc.getIC().buildMessage(7,name,e.toString()));
					}
				}
				dpMeta = dpMeta.getNextMetaData();
			}
			dispatchers = null;
		}
		else
		{
			// Without a configuration no dispatcher is registered, but the manager is still bound
			// below.
			System.out.println(LoadBalancerRsrc.getIC().getString(10));
		}

		try
		{
			// Failing to bind the manager ends the process with status 1.
			rebindRMIManager();

			System.out.println( LoadBalancerRsrc.getIC().buildMessage(3, 
										m_version,
										"rmi://"+m_host+":"+g_registryPort) );
			dbg(dbgl, "... waiting for client notification ...");
		}
		catch (Exception e)
		{
			System.out.println("AgoRMILBMgrSvr err: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Uses the installed factory builder when there is one, otherwise an environment with a URL
	 * package prefix. The first call creates and exports the manager and binds it; later calls
	 * re-export and rebind only when the lookup of its corbaname URL fails.
	 */
	protected void rebindRMIManager() throws RemoteException, NamingException
	{
		Context ctx = null;
		AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();

		try
		{
			if (NamingManager.hasInitialContextFactoryBuilder()) {
				ctx = new InitialContext(); 
			}			
			else {
				Hashtable env = new Hashtable();
				env.put(Context.URL_PKG_PREFIXES, "com.syrorio.srv.jndi");
				ctx = new InitialContext(env);
			}
		
			// bind or rebind the manager into the name registry

			String lbName = orbS.getCorbanameUrl(m_host, g_registryPort, "SilverStream-LoadBalancer");

			if (null == m_LB)
			{
				dbg(dbgl,"=> creating LB server");
				m_LB = new AgoLBMgr(m_server, m_DP, m_cmdprop);
				AgiLBMgr stub = (AgiLBMgr) orbS.exportObjectViaPOA(m_LB, "SilverStream-LoadBalancer");

				// bind the Load Balancer Manager in the CORBA corbaname.
				dbg(dbgl,"=> binding LB server");
				ctx.rebind(lbName, stub);
			}
			else
			{
				try
				{
					ctx.lookup(lbName);
				}
				catch (NamingException x)
				{
					dbg(dbgl,"=> binding LB server");
					ctx.rebind(lbName, (AgiLBMgr)orbS.exportObjectViaPOA(m_LB, "SilverStream-LoadBalancer"));
				}
			}
		}
		catch (COMM_FAILURE ex)
		{
		    // communication failures are ignored
		}	
		catch (Exception x)
		{
			// Other failures are printed and rethrown as RemoteException; COMM_FAILURE returns
			// without binding and without an error.
			x.printStackTrace();
			throw new RemoteException(x.getMessage());
		}
		finally
		{
			// The context is closed on every path, including the swallowed COMM_FAILURE.
			if (ctx != null) {
				try { ctx.close(); } catch (NamingException ne) {}
			}
		}
	}

	/**
	 * Unbind failures are ignored so that the shutdown control is still notified and the process
	 * exits with status 0.
	 */
	protected synchronized void cleanup()
	{
		finishing = false;
		m_timerMgr.stopTimerManager();

		Context ctx = null;
		try
		{
			if (NamingManager.hasInitialContextFactoryBuilder()) {
				ctx = new InitialContext(); 
			}
			else {
				Hashtable env = new Hashtable();
				env.put(Context.URL_PKG_PREFIXES, "com.syrorio.srv.jndi");
				ctx = new InitialContext(env);		
			}	
			
			String lbName = AgoOrbSingleton.getOrbSingleton()
			.getCorbanameUrl(m_host, g_registryPort, "SilverStream-LoadBalancer");

			ctx.unbind(lbName);
		}
		catch (Exception x)
		{
			// ignore
		}
		finally
		{
			if (ctx != null) {
				try { ctx.close(); } catch (NamingException ne) {}
			}
		}

		if (null != m_shutdownCtrl)
			m_shutdownCtrl.notifyShutdownComplete();


		System.exit(0);
	}

	// manager has a thread, without this we'd finish
	public void run()
	{

		// wait while we do our work
		synchronized (this)
		{
			// The loop rechecks the flag after each wake-up; interrupts are ignored so the thread
			// keeps waiting.
			while (!finishing)
			{
				try { wait();} catch (InterruptedException ex) {}
			}
		}
	}

	/**
	 * The finishing check under the monitor makes repeated calls start at most one shutdownThread,
	 * so the watchdog caller returns without blocking.
	 */
	public synchronized void shutdown()
	{
		if (!finishing)
		{
			finishing = true;

			// use thread so don't block watchdog
			shutdownThread theEnd = new shutdownThread(this);
			theEnd.start();
		}
	}

	public static boolean bootComplete()
	{
		return m_bootSequenceComplete;
	}

	/**
	 * Stores the control in m_shutdownCtrl before overseeShutdown runs, so a later cleanup can
	 * notify it.
	 */
	public static void forceShutdown()
	{
		dbg(100,"*************** FORCED SHUTDOWN IN PROCESS *****************");
		m_shutdownCtrl = new NtSvcShutdownCtrl(m_server);
		m_shutdownCtrl.overseeShutdown();
		dbg(100,"*************** FORCED SHUTDOWN COMPLETE *****************");
	}
}
