package com.syrorio.lb.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.srv.cluster.ClusterTestSupport;
import com.syrorio.srv.cluster.ClusterTestSupport.Peer;
import com.syrorio.srv.http.AgoLBCallback;
import com.syrorio.srv.loadmgr.AgoLoadMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The load balancer manager as it is started (java com.syrorio.lb.srv.AgoRMILBMgrSvr -p lb.dbl -k
 * glassfish), with stand-in dispatchers: it registers with the dispatchers its properties list
 * (again and again for one that is not up yet), passes a server's registration, weight change and
 * removal on to them, takes administration calls and shuts down.
 */
public class AgoRMILBMgrSvrTest
{
	private Peer m_lb, m_dp1, m_dp2;

	@After
	public void stopPeers()
	{
		Peer[] peers = { m_lb, m_dp1, m_dp2 };
		for (int i = 0; i < peers.length; i++)
		{
			if (peers[i] != null)
				peers[i].stop();
		}
	}

	@Test
	public void balancesServersOverDispatchers() throws Exception
	{
		ClusterTestSupport.setUpOrb();
		File root = Files.createTempDirectory("lbmgr").toFile();
		new File(root, "resources").mkdir();
		// The Key here must match the -k argument the manager is started with below.
		write(new File(root, "resources/orbs.dbl"), "Platform {\n Key = \"glassfish\"\n Protocol = \"RMI-IIOP\"\n"
			+ " Properties {\n  org.omg.CORBA.ORBClass = \"com.sun.corba.ee.impl.orb.ORBImpl\"\n"
			+ "  com.sun.corba.ee.transport.ORBTCPConnectTimeouts = \"" + ClusterTestSupport.CONNECT_TIMEOUTS + "\"\n }\n}\n");
		write(new File(root, "resources/ServerNameSpace.dbl"), "Server {\n Name = \"Load Balancer\"\n}\n");
		// Ports are chosen before lb.dbl is written, because the file must name the registry port
		// and both dispatchers.
		int lbPort = ClusterTestSupport.freePort();
		int dp1 = ClusterTestSupport.freePort();
		int dp2 = ClusterTestSupport.freePort();
		File props = new File(root, "lb.dbl");
		write(props, "Registry = " + lbPort + "\nDispatcher {\n Name = \"127.0.0.1:" + dp1 + "\"\n}\n"
			+ "Dispatcher {\n Name = \"127.0.0.1:" + dp2 + "\"\n}\n");

		// Only the first dispatcher starts now. The second starts later, to check that the manager
		// keeps trying.
		m_dp1 = new Peer(null, "com.syrorio.dispatcher.srv.DispatcherStandIn", "-port", "" + dp1);
		assertNotNull(m_dp1.waitFor("dispatcher: ready", 30000));
		m_lb = new Peer(root, "com.syrorio.lb.srv.AgoRMILBMgrSvr", "-p", "lb.dbl", "-k", "glassfish");
		assertNotNull(m_lb.waitFor("the load balancer is bound at", 60000));
		// Once bound, the manager must register with the dispatcher that is already up.
		assertNotNull(m_dp1.waitFor("dispatcher: setLoadBalancer true", 10000));

		// a server registers, changes its weight and leaves the way the HTTP server does
		AgoLBCallback server = new AgoLBCallback("srv1:8080", lbPort, 8080, 8080, 8080, -1, -1, -1, -1, -1, -1,
			54890, "127.0.0.1", 5);
		// Creating the callback registered srv1:8080 with the manager, which must pass it on to
		// each dispatcher that is up.
		assertNotNull(m_dp1.waitFor("dispatcher: registerClient srv1:8080 servers=[srv1:8080]", 10000));
		server.AgoLBNotify(7);
		assertNotNull(m_dp1.waitFor("dispatcher: notify srv1:8080", 10000));

		// the second dispatcher comes up late: the manager registers with it on its timer
		m_dp2 = new Peer(null, "com.syrorio.dispatcher.srv.DispatcherStandIn", "-port", "" + dp2);
		// Allows three retry intervals: the manager must reach the late dispatcher on its timer
		// and replay srv1's registration to it.
		assertNotNull(m_dp2.waitFor("dispatcher: registerClient srv1:8080", 3 * AgoDPCallback.RETRY_INTERVAL));

		server.AgoLBRemove();
		// The removal must reach both dispatchers and leave each with no servers.
		assertNotNull(m_dp1.waitFor("dispatcher: unregisterClient srv1:8080 servers=[]", 10000));
		assertNotNull(m_dp2.waitFor("dispatcher: unregisterClient srv1:8080 servers=[]", 10000));

		// administration as the cluster's load manager does it
		AgoLoadMgr lmgr = new AgoLoadMgr(1, "127.0.0.1", lbPort);
		lmgr.registerWithLB();
		// Adding the same dispatcher twice must leave a single entry in lb.dbl.
		lmgr.addDispatcherToPropFile("127.0.0.1:9999");
		lmgr.addDispatcherToPropFile("127.0.0.1:9999");
		String text = new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8);
		// Equal first and last positions mean exactly one entry. The dispatchers already in the
		// file must stay.
		assertEquals(text, text.indexOf("127.0.0.1:9999"), text.lastIndexOf("127.0.0.1:9999"));
		assertTrue(text, text.indexOf("127.0.0.1:" + dp1) > 0);
		lmgr.shutdown();
		// shutdown must end the manager process with exit status 0.
		assertEquals(0, m_lb.waitExit(30000));
	}

	private static void write(File f, String text) throws Exception
	{
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
