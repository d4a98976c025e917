/*
 * Connects this server to a remote load balancer manager and keeps it informed about the server.
 * The constructor looks the manager up by naming, narrows it to AgiLBMgr and registers at once.
 * Later calls send the manager metadata built from the stored name, weight and ports: AgoLBNotify
 * after a weight change, AgoLBRemove to unregister, and shutdown to stop the manager. The weight
 * is the only field changed after construction.
 */
package com.syrorio.srv.http;

import com.syrorio.lb.api.AgiClientLBNotification;
import com.syrorio.lb.api.AgiLBMgr;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataStreamer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.COMM_FAILURE;

public class AgoLBCallback implements AgiClientLBNotification {
    private String m_name;
    private AgiLBMgr m_lbMgr;
    private int m_weight;

    private int m_http_port_rt;
    private int m_http_port_des;
    private int m_http_port_admin;
    private int m_http_rsa_port_rt;
    private int m_http_rsa_port_des;
    private int m_http_rsa_port_admin;
    private int m_http_dsa_port_rt;
    private int m_http_dsa_port_des;
    private int m_http_dsa_port_admin;
    private int m_nameservice_port;

    /**
     * Progress messages go straight to standard output rather than to a server log.
     */
    static void dp(String s) {
	System.out.println(s);
    }

    public static final int DEFAULT_HTTP_PORT = 80;

    public AgoLBCallback(String name, 
			 int port, 
			 int http_port_rt,
			 int http_port_des,
			 int http_port_admin,
			 int http_rsa_port_rt,
			 int http_rsa_port_des,
			 int http_rsa_port_admin,
			 int http_dsa_port_rt,
			 int http_dsa_port_des,
			 int http_dsa_port_admin,
			 int nameservice_port,
			 String lbMgrName,
			 int weight) throws RemoteException, 
					    MalformedURLException,
					    NotBoundException,
					    IOException
    {
	// keep the values that make up the client meta data.
	//
	m_name = name;
	// A name with no colon gets ":80" appended, so "hostA" registers as "hostA:80". A name that
	// already has a colon is kept unchanged.
	int idx = m_name.indexOf(':');
	if (-1 == idx) {
	    m_name = m_name + ":80";
	}
	m_weight = weight;
	m_http_port_rt = http_port_rt;
	m_http_port_des = http_port_des;
	m_http_port_admin = http_port_admin;
	m_http_rsa_port_rt = http_rsa_port_rt;
	m_http_rsa_port_des = http_rsa_port_des;
	m_http_rsa_port_admin = http_rsa_port_admin;
	m_http_dsa_port_rt = http_dsa_port_rt;
	m_http_dsa_port_des = http_dsa_port_des;
	m_http_dsa_port_admin = http_dsa_port_admin;
	m_nameservice_port = nameservice_port;

	String rmiLookup = null;
	String tmpLBMgrName = null;
	// A port of 0 leaves the port out of both the lookup path and the display name. Otherwise,
	// with manager "lbhost" and port 1099, the display name is "lbhost:1099" and the path segment
	// becomes "/RMI:1099/".
	if (0 == port) {
	    tmpLBMgrName=lbMgrName;
	    rmiLookup="sssw://"+lbMgrName+
		      "/RMI/"+"SilverStream-LoadBalancer";
	} else {
	    tmpLBMgrName=lbMgrName+":"+port;
	    rmiLookup="sssw://"+lbMgrName+
		      "/RMI:"+port+"/"+
		      "SilverStream-LoadBalancer";
	}

	InitialContext ctx = null;
	try {
	    ctx = new InitialContext();
	    Object obj = ctx.lookup(rmiLookup);
	    // The looked-up object is narrowed instead of cast, because a remote stub may not be
	    // castable to the interface directly. The Class object is loaded on first use and cached
	    // in lbMgrClass.
	    m_lbMgr = (AgiLBMgr) PortableRemoteObject.narrow(obj, 
		lbMgrClass==null ? (lbMgrClass = classForName("com.syrorio.lb.api.AgiLBMgr")) : lbMgrClass
	    );
	} catch (NamingException x) {
	    // Naming and CORBA communication failures are rethrown as RemoteException with only the
	    // message kept, so callers handle a single remote failure type.
	    throw new RemoteException(x.getMessage());
	} catch (COMM_FAILURE x) {
	    throw new RemoteException(x.getMessage());
	} finally {
	    // The context is closed on both success and failure. An error from close is swallowed so
	    // it cannot replace the lookup's own result or exception.
	    if (null != ctx) {
		try {
		    ctx.close();
		} catch (NamingException x) {
		}
	    }
	}

	dp("==> registering "+m_name+
	   " with load balancer manager "+
	   tmpLBMgrName);

	// Registration happens inside the constructor, so any instance that constructs successfully is
	// already registered with its initial weight.
	String meta = buildClientMeta();
	m_lbMgr.registerClient(meta);

    }

    public void AgoLBNotify(int weight) throws RemoteException, 
					   MalformedURLException,
					   NotBoundException,
					   IOException
    {
	// The weight is stored before the metadata is built, so this notification and every later
	// message carry the new value.
	m_weight = weight;
	String meta = buildClientMeta();
	m_lbMgr.notify(meta);
    }

    public void AgoLBRemove() throws RemoteException, 
				     MalformedURLException,
				     NotBoundException,
				     IOException
    {
	dp("==> unregistering client");
	String meta = buildClientMeta();
	m_lbMgr.unregisterClient(meta);
    }

    public void shutdown() throws RemoteException
    {
	dp("==> shutting down load balancer");
	// This stops the manager itself, not just this client's registration.
	m_lbMgr.shutdown();
    }

    private String buildClientMeta() throws IOException {

	// build up the metadata only portion of meta data.
	//
	AgMetaData metaServer = new AgMetaData();
	metaServer.setType("ClusterServer");
	metaServer.setProperty("Name",m_name);
	metaServer.setProperty("ServerWeight",
			       new Integer(m_weight));
	metaServer.setProperty("HTTPPortRuntime",
			       new Integer(m_http_port_rt));
	metaServer.setProperty("HTTPPortDesign",
			       new Integer(m_http_port_des));
	metaServer.setProperty("HTTPPortAdministration",
			       new Integer(m_http_port_admin));
	metaServer.setProperty("HTTPSPortRuntime",
			       new Integer(m_http_rsa_port_rt));
	metaServer.setProperty("HTTPSPortDesign",
			       new Integer(m_http_rsa_port_des));
	metaServer.setProperty("HTTPSPortAdministration",
			       new Integer(m_http_rsa_port_admin));
	metaServer.setProperty("HTTPSDPortRuntime",
			       new Integer(m_http_dsa_port_rt));
	metaServer.setProperty("HTTPSDPortDesign",
			       new Integer(m_http_dsa_port_des));
	metaServer.setProperty("HTTPSDPortAdministration",
			       new Integer(m_http_dsa_port_admin));
	metaServer.setProperty("Port",
			       new Integer(m_nameservice_port));
	//
	// convert to a buffer so we can ship it
	//
	int flags = 65536;

	AgByteBuffer byteBuffer = 
		MetaDataStreamer.toByteBuffer(metaServer, null, flags);
	byte[] byteArray = byteBuffer.toByteArray();
	// new String(byte[]) decodes the streamed bytes with the platform default charset.
	String meta = new String(byteArray);

	return(meta);
    }

    /**
     * The cache is filled without locking. Concurrent first uses may each load the class, but they
     * get the same Class.
     */
    static Class lbMgrClass;

    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // The checked ClassNotFoundException becomes an Error, so the lookup expression needs no
	    // extra catch.
	    throw (NoClassDefFoundError) new NoClassDefFoundError(e.getMessage());
	}
    }
}
