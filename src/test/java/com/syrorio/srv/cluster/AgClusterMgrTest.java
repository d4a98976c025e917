/*
 * Runs AgClusterMgr against rows written to the test database. It runs a server alone without a
 * cluster environment, connects to a cache manager peer in its own JVM, and retries one that is
 * not listening. Server acts as both server and cluster callback, recording each event under its
 * own lock and waking waiters, so tests can wait for notices from other threads. Class setup
 * starts the webmaster once, loads an ORB platform from a temporary file and picks the cache
 * manager port. The peer started by the first test that needs it stays up until the class ends.
 */
package com.syrorio.srv.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.orb.util.AgoOrbPlatformMgr;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.api.AgiCluster;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.cluster.ClusterTestSupport.Peer;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server in a cluster (needs the test database): with an AgClusterEnv row it joins its cache
 * manager (a stand-in here), hears which servers join and leave, passes invalidations to the
 * others and is shut down by the manager; without the row it runs alone; a manager that does not
 * answer is tried the given number of times.
 */
public class AgClusterMgrTest
{
	private static Peer s_cacheMgr;
	private static int s_cmPort;
	private static Object s_orbPlatform;
	private AgConnection m_conn;

	@BeforeClass
	public static void startWebmaster() throws Exception
	{
		// Without a test database, the whole class is skipped rather than failed.
		Assume.assumeTrue("no test database", ClusterTestSupport.testDB() != null);
		ClusterTestSupport.setUpOrb();
		// The webmaster is started only once per JVM. Its UUID is used later when beta registers.
		if (AgWebbaseMgr.getWebbaseMgr().getWebmaster() == null)
			AgWebbaseMgr.getWebbaseMgr().startWebbases(dbEnv.create("Silvermaster", ClusterTestSupport.testDBUser(),
				null, "PostgreSQL", ClusterTestSupport.testDB(), "PostgreSQL", null), null, 1, 4, null);
		// The platform description goes to a temporary file because initialize is given a file
		// path.
		File orbs = File.createTempFile("orbs", ".dbl");
		Files.write(orbs.toPath(), "Platform {\n Key = \"glassfish\"\n}\n".getBytes(StandardCharsets.UTF_8));
		s_orbPlatform = AgoOrbPlatformMgr.initialize(orbs.getPath()).getPlatform("glassfish");
		// The port is picked once, so every test that defines the cluster points at the same cache
		// manager.
		s_cmPort = ClusterTestSupport.freePort();
	}

	@AfterClass
	public static void stopCacheMgr()
	{
		if (s_cacheMgr != null)
			s_cacheMgr.stop();
	}

	@Before
	public void emptyTables() throws Exception
	{
		// connect() empties the cluster tables, so each test starts with no cluster environment
		// row.
		m_conn = ClusterTestSupport.connect();
	}

	/** A server of the cluster, recording what the cluster tells it. */
	static class Server implements AgiSilverServer, AgiCluster
	{
		final String m_name;
		/**
		 * Guarded by the Server's monitor: event adds to it and notifies, and waitFor waits on it.
		 */
		final List m_events = new ArrayList();
		boolean m_inCluster;
		private Object m_env;

		Server(String name)
		{
			m_name = name;
		}

		public String getName() { return m_name; }

		public Object getServerOrbPlatform() { return s_orbPlatform; }

		/**
		 * Returns this server's AgoServer row when the database holds a cluster environment, else
		 * null. It keeps the environment for getServerClusterEnv, and any lookup failure counts as
		 * not in the cluster.
		 */
		public Object isServerInCluster(Object dbConn)
		{
			try
			{
				AgoClusterEnv env = AgoClusterEnv.lookup((AgConnection) dbConn);
				m_env = env;
				return (env == null) ? null : AgoServer.lookup((AgConnection) dbConn, env.getClusterID()).get(m_name);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		public Object getServerClusterEnv() { return m_env; }

		public void invalidateResource(String url, Serializable param) { event("invalidate " + url + " " + param); }

		/**
		 * Only the number of URLs is recorded for a batch.
		 */
		public void invalidateResources(String[] urls, Serializable param) { event("invalidate " + urls.length); }

		public void setResourcesInServerCluster(boolean isInCluster) { m_inCluster = isInCluster; }

		public void shutdown() { event("shutdown"); }

		public void clusterServerStarted(String serverName) { event("joined " + serverName); }

		public void clusterServerStoped(String serverName) { event("left " + serverName); }

		synchronized void event(String e)
		{
			m_events.add(e);
			notifyAll();
		}

		synchronized boolean waitFor(String e) throws InterruptedException
		{
			// Waits up to 20 s and wakes at least every 500 ms to recheck the deadline. The result
			// says whether the event came.
			long end = System.currentTimeMillis() + 20000;
			while (!m_events.contains(e) && System.currentTimeMillis() < end)
				wait(500);
			return m_events.contains(e);
		}
	}

	private void defineCluster(int cmPort) throws Exception
	{
		// Cluster c1 holds alpha and beta on port 80. The group holds one loopback cache manager
		// at the given port, and the environment row ties the cluster and the group together.
		AgoCluster cluster = AgoCluster.create(m_conn, "c1", AgoClusterTest.table("AgCluster"));
		cluster.add(m_conn, "alpha", 80, 1);
		cluster.add(m_conn, "beta", 80, 1);
		AgoCacheMgrGroup cm = AgoCacheMgrGroup.create(m_conn, "cm", AgoClusterTest.table("AgCacheMgrGroup"));
		cm.add(m_conn, "127.0.0.1", cmPort);
		new AgoClusterEnv("c1", cluster.getClusterID(), "cm", cm.getGroupID(), null, 0).save(m_conn);
	}

	@Test
	public void runsAloneWithoutClusterEnvironment() throws Exception
	{
		Server alpha = new Server("alpha");
		// The same object fills both roles. With no environment row, connect returns null and
		// leaves the server out of the cluster.
		assertNull(AgClusterMgr.connect(alpha, alpha, 1, 1));
		assertFalse(alpha.m_inCluster);
	}

	@Test
	public void joinsItsCacheManager() throws Exception
	{
		// Started once and shared with later tests. The ready line in its output shows it is
		// listening.
		if (s_cacheMgr == null)
		{
			s_cacheMgr = new Peer(null, "com.syrorio.cachemgr.srv.CacheMgrStandIn", "-port", "" + s_cmPort);
			assertNotNull(s_cacheMgr.waitFor("cachemgr: ready", 30000));
		}
		defineCluster(s_cmPort);
		Server alpha = new Server("alpha");
		Server beta = new Server("beta");
		AgoSilverServerCallback a = AgClusterMgr.connect(alpha, alpha, 3, 1);
		assertTrue(alpha.m_inCluster);
		assertNotNull(AgClusterMgr.getClusterNameContext());
		// beta registers through a callback built directly with the webmaster's UUID, not through
		// AgClusterMgr.connect.
		AgoSilverServerCallback b = new AgoSilverServerCallback(s_cmPort, "127.0.0.1",
			AgWebbaseMgr.getWebbaseMgr().getWebmaster().getUUID(), beta, beta);

		// membership: each server hears of the other joining
		assertTrue(alpha.waitFor("joined beta"));
		assertTrue(beta.waitFor("joined alpha"));

		// an invalidation on one server reaches the others only
		a.notifyInvalidation("/db/page", "p");
		assertTrue(beta.waitFor("invalidate /db/page p"));
		// Checked after beta saw the event; the sender is expected not to hear its own
		// invalidation.
		assertFalse(alpha.m_events.contains("invalidate /db/page p"));

		// the manager shuts beta down; alpha hears that it left
		a.getCacheMgrAdmin().shutdown("beta", "key");
		assertTrue(beta.waitFor("shutdown"));
		assertTrue(alpha.waitFor("left beta"));

		a.shutdown();
		// The peer's output confirms that alpha was removed from the manager.
		assertNotNull(s_cacheMgr.waitFor("cachemgr: unregistered alpha", 10000));
	}

	@Test
	public void retriesACacheManagerThatDoesNotAnswer() throws Exception
	{
		defineCluster(ClusterTestSupport.freePort());
		Server alpha = new Server("alpha");
		long start = System.currentTimeMillis();
		try
		{
			// Nothing listens on the fresh free port, so both attempts fail and connect throws.
			AgClusterMgr.connect(alpha, alpha, 2, 1);
			fail("connected to no cache manager");
		}
		catch (AgoCacheMgrConnectException e)
		{
			// two attempts with a one second wait between them
			assertTrue(System.currentTimeMillis() - start >= 1000);
		}
		// A failed connect must leave the server out of the cluster.
		assertFalse(alpha.m_inCluster);
	}
}
